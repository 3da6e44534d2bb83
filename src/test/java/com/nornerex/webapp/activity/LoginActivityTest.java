/*
 * Checks LoginActivity from the page's side: each test opens a login screen for a chosen app
 * version, then sends events through the android bridge or calls the web view's clients by hand,
 * and looks at the intents, permission requests, dialogs and toasts that follow. Version 1.1
 * brings no update dialog, 1.0 an optional one and 0.9 a mandatory one. Scanner answers come
 * either from running the capture activity on a generated QR image or from result intents built by
 * hand.
 */
package com.nornerex.webapp.activity;

import static com.nornerex.webapp.Portal.bridge;
import static com.nornerex.webapp.Portal.grant;
import static com.nornerex.webapp.Portal.idle;
import static com.nornerex.webapp.Portal.login;
import static com.nornerex.webapp.Portal.webView;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.webkit.ValueCallback;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.nornerex.webapp.R;
import com.uuzuche.lib_zxing.activity.CaptureActivity;

import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.atomic.AtomicReference;

import javax.imageio.ImageIO;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {

    @Test
    public void loadsPortalAndAddsBridgeAgainAfterApiScript() {
        LoginActivity login = login("1.1").get();
        WebView webView = webView(login);
        // The web view sits directly in the layout's container, the parent that the activity hands
        // to AgentWeb.
        assertEquals(login.findViewById(R.id.container), webView.getParent());
        assertEquals("http://yqfh.webportal.example:8080/epidemic/login.jspx", shadowOf(webView).getLastLoadedUrl());
        assertNotNull(bridge(login));

        // Removing the bridge and then reporting the page as finished checks that the activity
        // injects a script starting with var api and adds the android object back once that script
        // is evaluated.
        webView.removeJavascriptInterface("android");
        shadowOf(webView).getWebViewClient().onPageFinished(webView, shadowOf(webView).getLastLoadedUrl());
        assertTrue(shadowOf(webView).getLastEvaluatedJavascript().startsWith("var api = {"));
        // Robolectric runs no JavaScript, so the evaluation callback is fired by hand; a null
        // result still leads to the bridge being added.
        shadowOf(webView).getLastEvaluatedJavascriptCallback().onReceiveValue(null);
        assertNotNull(bridge(login));
    }

    private static AlertDialog dialog() {
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    @Test
    public void olderVersionGetsOptionalUpdateAndConfirmOpensDownload() {
        LoginActivity login = login("1.0").get();
        AlertDialog dialog = dialog();
        assertEquals(login.getString(R.string.update_tip), ((TextView) dialog.findViewById(androidx.appcompat.R.id.alertTitle)).getText().toString());
        // Only the ending is checked: a newline followed by the description from the update
        // answer.
        assertTrue(((TextView) dialog.findViewById(android.R.id.message)).getText().toString().endsWith("\n修复已知问题"));
        assertTrue(shadowOf(dialog).isCancelable());

        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        Intent view = shadowOf(login).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("http://download.webportal.example/app-release.apk", view.getDataString());

        // For an optional update, cancel only closes the dialog and the screen stays open.
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();
        assertFalse(login.isFinishing());
    }

    @Test
    public void mandatoryUpdateCannotBeCancelledAndCancelOrBackFinishes() {
        LoginActivity login = login("0.9").get();
        assertFalse(shadowOf(dialog()).isCancelable());
        dialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();
        assertTrue(login.isFinishing());

        // A second login screen built in the same test still sees version 0.9, since the package
        // info was changed in place; a back press on it also finishes the screen.
        LoginActivity other = Robolectric.buildActivity(LoginActivity.class).setup().get();
        idle();
        other.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(other.isFinishing());
    }

    @Test
    public void currentVersionShowsNoDialogAndJsCheckSaysLatest() {
        LoginActivity login = login("1.1").get();
        // A current version produces neither a dialog nor a toast at start; the latest-version
        // toast only follows a check the page asks for.
        assertNull(ShadowDialog.getLatestDialog());
        assertNull(ShadowToast.getLatestToast());

        // The checkUpData1 event runs the version check on demand, and this time a current version
        // is reported with a toast.
        bridge(login).sendJsEvent("checkUpData1", "");
        idle();
        assertEquals(login.getString(R.string.updated_lasted), ShadowToast.getTextOfLatestToast());
        assertNull(ShadowDialog.getLatestDialog());
    }

    /**
     * Encodes the text as a 200 by 200 QR matrix, then paints set modules black and the rest white
     * into a temporary PNG file.
     */
    private static File qrImage(String text) throws Exception {
        BitMatrix matrix = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 200, 200);
        BufferedImage image = new BufferedImage(200, 200, BufferedImage.TYPE_INT_RGB);
        for (int x = 0; x < 200; x++) {
            for (int y = 0; y < 200; y++) {
                image.setRGB(x, y, matrix.get(x, y) ? 0 : 0xFFFFFF);
            }
        }
        File file = File.createTempFile("qrcode", ".png");
        ImageIO.write(image, "png", file);
        return file;
    }

    /** The scanner's answer for the frame in the file, as the host hands it back. */
    private static Intent scan(File frame) {
        // The frame's path goes through the capture.image system property, which must be set
        // before the scanner is created; create alone already yields its result.
        System.setProperty("capture.image", frame.getPath());
        CaptureActivity capture = Robolectric.buildActivity(CaptureActivity.class).create().get();
        ShadowActivity shadow = shadowOf(capture);
        // RESULT_OK is expected even for an unreadable frame, as the blank-image case below relies
        // on.
        assertEquals(Activity.RESULT_OK, shadow.getResultCode());
        return shadow.getResultIntent();
    }

    /** The scanner's start, as the page's "scanning" event asks for it. */
    private static Intent scanRequest(LoginActivity login) {
        // Assumes camera permission is already granted; otherwise no scanner is started and
        // reading its intent fails.
        bridge(login).sendJsEvent("scanning", "");
        idle();
        return shadowOf(login).getNextStartedActivityForResult().intent;
    }

    @Test
    public void scanningAsksCameraThenScannedCodeOpensItsPage() throws Exception {
        LoginActivity login = login("1.1").get();
        bridge(login).sendJsEvent("scanning", "");
        idle();
        ShadowActivity.PermissionsRequest asked = shadowOf(login).getLastRequestedPermission();
        assertEquals(Manifest.permission.CAMERA, asked.requestedPermissions[0]);

        grant(login, Manifest.permission.CAMERA);
        // The grant must be set in the shadow before the result is delivered, or the activity
        // would not find the permission and start the scanner.
        login.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[]{PackageManager.PERMISSION_GRANTED});
        Intent request = shadowOf(login).getNextStartedActivityForResult().intent;
        assertEquals(CaptureActivity.class.getName(), request.getComponent().getClassName());

        String code = "http://code.example/q?sign=wn&id=42";
        shadowOf(login).receiveResult(request, Activity.RESULT_OK, scan(qrImage(code)));
        idle();
        Intent page = shadowOf(login).getNextStartedActivity();
        assertEquals(PushMessageActivity.class.getName(), page.getComponent().getClassName());
        // Sign wn leads to the resumption info page in PushMessageActivity, and the expected
        // address puts sign=wn& in front of the scanned link's whole query.
        assertEquals("http://jg.webportal.example:8080/resumption/info.jspx?sign=wn&sign=wn&id=42", page.getStringExtra("url"));
    }

    @Test
    public void eachDomainSignBuildsItsUrlAndUnreadCodesToast() throws Exception {
        LoginActivity login = login("1.1").get();
        grant(login, Manifest.permission.CAMERA);
        // Each row is scanned text and expected url extra: gj puts the whole scanned text after ?,
        // xa puts & and the scanned query, a link with no sign opens unchanged, and plain text
        // becomes p= followed by that text.
        String[][] cases = {
                {"http://c.example/q?sign=gj&id=1", "http://jg.webportal.example:8080/resumption/info.jspx?http://c.example/q?sign=gj&id=1"},
                {"http://c.example/q?sign=xa&id=2", "http://jg.webportal.example:8080/resumption/info.jspx?&sign=xa&id=2"},
                {"https://other.example/page?id=3", "https://other.example/page?id=3"},
                {"ABC123", "http://jg.webportal.example:8080/resumption/info.jspx?p=ABC123"},
        };
        for (String[] c : cases) {
            // A hand-built scanner answer with result_type 1 and result_string skips image
            // decoding.
            Intent result = new Intent().putExtra("result_type", 1).putExtra("result_string", c[0]);
            shadowOf(login).receiveResult(scanRequest(login), Activity.RESULT_OK, result);
            idle();
            assertEquals(c[0], c[1], shadowOf(login).getNextStartedActivity().getStringExtra("url"));
        }

        // A blank PNG holds no code; the toast is checked without idle, so it is shown during
        // result handling, and the scanner is then started again.
        shadowOf(login).receiveResult(scanRequest(login), Activity.RESULT_OK, scan(File.createTempFile("blank", ".png")));
        assertEquals("未检测到可识别的二维码", ShadowToast.getTextOfLatestToast());
        assertEquals(CaptureActivity.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void scanFromStoppedLoginClosesMessagePageFirst() {
        org.robolectric.android.controller.ActivityController<LoginActivity> controller = login("1.1");
        LoginActivity login = controller.get();
        grant(login, Manifest.permission.CAMERA);
        // The message page opens on top while the login screen is paused and stopped, as when
        // login sits in the background.
        PushMessageActivity page = Robolectric.buildActivity(PushMessageActivity.class,
                new Intent().putExtra("url", "http://m.example/")).setup().get();
        controller.pause().stop();

        bridge(page).sendJsEvent("scanning", "");
        idle();
        // Scanning from the message page closes that page, and the scanner is started from login
        // instead.
        assertTrue(page.isFinishing());
        assertEquals(CaptureActivity.class.getName(),
                shadowOf(login).getNextStartedActivityForResult().intent.getComponent().getClassName());
    }

    @Test
    public void updateUrlOpensItAndClearCacheDeletesWebCache() throws Exception {
        LoginActivity login = login("1.1").get();
        bridge(login).sendJsEvent("updateUrl", "{\"url\":\"http://d.example/new.apk\"}");
        idle();
        Intent view = shadowOf(login).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("http://d.example/new.apk", view.getDataString());

        // A one-byte file placed where the web cache lives, under cacheDir/WebView/Cache, must be
        // gone after clearCache, followed by the finish toast.
        File cached = new File(login.getCacheDir(), "WebView/Cache/data_0");
        cached.getParentFile().mkdirs();
        Files.write(cached.toPath(), new byte[]{1});
        bridge(login).sendJsEvent("clearCache", "");
        idle();
        assertFalse(cached.exists());
        assertEquals(login.getString(R.string.clear_cache_finish), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void fileChooserTakesPhotoAfterCameraPermissionAndDeletesItOnDestroy() throws Exception {
        org.robolectric.android.controller.ActivityController<LoginActivity> controller = login("1.1");
        LoginActivity login = controller.get();
        WebView webView = webView(login);
        AtomicReference<Uri[]> answer = new AtomicReference<>();
        ValueCallback<Uri[]> callback = answer::set;
        // Null params work because the chooser never reads them; camera permission is not granted
        // yet, so request code 1 asks for it.
        shadowOf(webView).getWebChromeClient().onShowFileChooser(webView, callback, null);
        assertEquals(1, shadowOf(login).getLastRequestedPermission().requestCode);

        grant(login, Manifest.permission.CAMERA);
        // Forwarding the grant opens the chooser with request code 2, whose camera capture intent
        // travels in EXTRA_INITIAL_INTENTS.
        login.onRequestPermissionsResult(1, new String[]{Manifest.permission.CAMERA}, new int[]{PackageManager.PERMISSION_GRANTED});
        ShadowActivity.IntentForResult chooser = shadowOf(login).getNextStartedActivityForResult();
        assertEquals(2, chooser.requestCode);
        Intent camera = ((Intent[]) chooser.intent.getParcelableArrayExtra(Intent.EXTRA_INITIAL_INTENTS))[0];
        Uri photoUri = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // The photo URI ends in the file's name and the file lies in cacheDir, so the test can
        // find it there.
        File photo = new File(login.getCacheDir(), photoUri.getLastPathSegment());
        // Bytes are written because an empty photo file would be answered with null.
        Files.write(photo.toPath(), new byte[]{1, 2, 3});

        // RESULT_OK with no data is the camera case, so the page must receive the photo URI.
        shadowOf(login).receiveResult(chooser.intent, Activity.RESULT_OK, null);
        assertEquals(photoUri, answer.get()[0]);
        controller.pause().stop().destroy();
        assertFalse(photo.exists());
    }

    @Test
    public void refusedCameraAnswersFileChooserEmpty() {
        LoginActivity login = login("1.1").get();
        WebView webView = webView(login);
        // The answer starts as an empty array, so a null afterwards proves that the callback was
        // called.
        AtomicReference<Uri[]> answer = new AtomicReference<>(new Uri[0]);
        ValueCallback<Uri[]> callback = answer::set;
        shadowOf(webView).getWebChromeClient().onShowFileChooser(webView, callback, null);
        // A denied camera answers the page's chooser with null, closing it, and shows a toast.
        login.onRequestPermissionsResult(1, new String[]{Manifest.permission.CAMERA}, new int[]{PackageManager.PERMISSION_DENIED});
        assertNull(answer.get());
        assertEquals("无访问相机的权限", ShadowToast.getTextOfLatestToast());
    }
}
