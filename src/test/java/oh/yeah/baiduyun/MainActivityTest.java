package oh.yeah.baiduyun;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ClipboardManager;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.View;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;
import android.widget.VideoView;
import java.util.ArrayList;
import java.util.List;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowVideoView;
import org.robolectric.shadows.ShadowWebView;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    private static final String HOME = "https://pan.baidu.com/wap/home";

    private MainActivity activity;
    private WebView webView;
    private WebViewClient client;

    @Before
    public void start() {
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        webView = activity.findViewById(R.id.webView);
        client = shadowOf(webView).getWebViewClient();
    }

    private AlertDialog open(String url) {
        assertTrue(client.shouldOverrideUrlLoading(webView, url));
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    private void press(AlertDialog dialog, int button) {
        dialog.getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private String loaded() {
        return shadowOf(webView).getLastLoadedUrl();
    }

    @Test
    public void launcherStartsMainActivityOnTheHomePage() {
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(activity.getPackageName());
        assertEquals(MainActivity.class.getName(),
                activity.getPackageManager().resolveActivity(launch, 0).activityInfo.name);
        assertEquals(HOME, loaded());
        assertTrue(webView.getSettings().getJavaScriptEnabled());
        assertTrue(webView.getSettings().getUserAgentString().contains("NokiaN8-00"));
        assertFalse(webView.getSettings().supportZoom());
        assertTrue(client instanceof MainActivity.PanClientD);
        assertEquals("MyWebChromeClient", shadowOf(webView).getWebChromeClient().getClass().getSimpleName());
    }

    @Test
    public void videoPlaysOnlineInShowActivity() {
        String url = "https://pcs.baidu.com/file/movie.mp4";
        shadowOf(webView).pushEntryToHistory("movie.mp4-百度网盘");
        AlertDialog dialog = open(url);
        assertEquals("movie.mp4", shadowOf(dialog).getMessage());
        press(dialog, AlertDialog.BUTTON_NEUTRAL);
        Intent play = shadowOf(activity).getNextStartedActivity();
        assertEquals(ShowActivity.class.getName(), play.getComponent().getClassName());
        assertEquals(url, play.getStringExtra("url"));

        ShowActivity show = Robolectric.buildActivity(ShowActivity.class, play).setup().get();
        VideoView video = (VideoView) show.<android.view.ViewGroup>findViewById(android.R.id.content).getChildAt(0);
        assertEquals(url, shadowOf(video).getVideoURIString());
        assertEquals(ShadowVideoView.START, shadowOf(video).getCurrentVideoState());
    }

    @Test
    public void fileInputGetsThePickedFileOrNullAndCanAskAgain() {
        WebChromeClient chrome = shadowOf(webView).getWebChromeClient();
        List<Uri[]> answers = new ArrayList<>();
        ValueCallback<Uri[]> page = answers::add;
        Uri picked = Uri.parse("content://files/1");

        assertTrue(chrome.onShowFileChooser(webView, page, null));
        pickAndReturn(Activity.RESULT_OK, new Intent().setData(picked));
        assertEquals(picked, answers.get(0)[0]);

        chrome.onShowFileChooser(webView, page, null);
        pickAndReturn(Activity.RESULT_CANCELED, null);
        assertNull(answers.get(1));

        chrome.onShowFileChooser(webView, page, null);
        pickAndReturn(Activity.RESULT_OK, new Intent().setData(picked));
        assertEquals(3, answers.size());
    }

    private void pickAndReturn(int resultCode, Intent data) {
        org.robolectric.shadows.ShadowActivity.IntentForResult chooser = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(1, chooser.requestCode);
        Intent content = chooser.intent.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_GET_CONTENT, content.getAction());
        shadowOf(activity).receiveResult(chooser.intent, resultCode, data);
    }
}
