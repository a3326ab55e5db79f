/*
 * Drives MainActivity under Robolectric through its WebView client, chrome client, back key and
 * options menu, and checks the pages, dialogs, toasts and intents that result. Each test gets a
 * freshly set-up activity. Links go straight to the client's shouldOverrideUrlLoading, and dialogs
 * are answered by clicking their buttons, after which the main looper is idled so that posted work
 * has run. Shadows record the loaded URLs, started activities and the latest dialog or toast, and
 * let tests push WebView history or hand back activity results.
 */
package oh.yeah.baiduyun;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ClipboardManager;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;
import android.widget.VideoView;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowVideoView;
import org.robolectric.shadows.ShadowWebView;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /**
     * Start page the activity must load on launch; the home menu item and the offline-download
     * flow are also expected to come back to it.
     */
    private static final String HOME = "https://pan.baidu.com/wap/home";

    /**
     * Kept so that optionsMenuItems can fetch the recreated activity after the theme switch.
     */
    private ActivityController<MainActivity> controller;
    private MainActivity activity;
    private WebView webView;
    private WebViewClient client;

    /**
     * setup() runs the activity through create, start and resume, so the home page is already
     * loaded and the client read here is the one the activity installed.
     */
    @Before
    public void start() {
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        webView = activity.findViewById(R.id.webView);
        client = shadowOf(webView).getWebViewClient();
    }

    /**
     * Asserts that the client takes over the link, then returns the newest dialog, which is null
     * if the link raised none.
     */
    private AlertDialog open(String url) {
        assertTrue(client.shouldOverrideUrlLoading(webView, url));
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    /**
     * Idling lets click handlers' posted work, such as dismissing or recreating, finish before the
     * caller asserts.
     */
    private void press(AlertDialog dialog, int button) {
        dialog.getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Throws ClassCastException if the theme's window background is not a plain colour.
     */
    private static int background(Activity shown) {
        return ((ColorDrawable) shown.getWindow().getDecorView().getBackground()).getColor();
    }

    /**
     * Only loadUrl updates this; loadDataWithBaseURL leaves it unchanged, which the
     * offline-download test relies on.
     */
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
        // The chrome client is checked by simple name only, while the view client must be the
        // activity's own PanClientD type.
        assertTrue(client instanceof MainActivity.PanClientD);
        assertEquals("MyWebChromeClient", shadowOf(webView).getWebChromeClient().getClass().getSimpleName());
    }

    @Test
    public void ordinaryLinkLoadsInPlaceAndPcVersionIsIgnored() {
        assertTrue(client.shouldOverrideUrlLoading(webView, "https://pan.baidu.com/wap/list?dir=/a"));
        assertEquals("https://pan.baidu.com/wap/list?dir=/a", loaded());
        // The client still reports this PC-version link as handled, but it loads nothing and
        // raises no dialog, so the list page stays the last one loaded.
        assertTrue(client.shouldOverrideUrlLoading(webView, "https://pan.baidu.com/disk/home?adapt=pc"));
        assertEquals("https://pan.baidu.com/wap/list?dir=/a", loaded());
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void offlineDownloadPostsTheEncodedLinkThenShowsTheList() {
        String url = "https://pan.baidu.com/wap/offlinelist?from=menu";
        AlertDialog dialog = open(url);
        assertEquals("离线下载", shadowOf(dialog).getTitle());
        ((EditText) shadowOf(dialog).getView()).setText("a\"b<c");
        press(dialog, AlertDialog.BUTTON_NEGATIVE);
        ShadowWebView.LoadDataWithBaseURL page = shadowOf(webView).getLastLoadDataWithBaseURL();
        assertEquals(url, page.baseUrl);
        assertTrue(page.data.contains("name=\"source_url\" value=\"a&quot;b&lt;c\""));
        assertEquals("已添加到离线列表，请等待页面刷新", ShadowToast.getTextOfLatestToast());
        // The list has not been loaded yet, so the last loadUrl call is still the start page from
        // setup.
        assertEquals(HOME, loaded());
        // The list page, without its query, is loaded only after a delay that three seconds of
        // looper time covers.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals("https://pan.baidu.com/wap/offlinelist", loaded());

        // The neutral button skips the form and loads the link unchanged.
        press(open(url), AlertDialog.BUTTON_NEUTRAL);
        assertEquals(url, loaded());
    }

    @Test
    public void logoutExitsOrSwitchesUser() {
        String url = "https://pan.baidu.com/wap/home?logout";
        // The negative button loads the logout link and keeps the app open; the neutral one
        // finishes the activity.
        press(open(url), AlertDialog.BUTTON_NEGATIVE);
        assertEquals(url, loaded());
        assertFalse(activity.isFinishing());
        press(open(url), AlertDialog.BUTTON_NEUTRAL);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void fileLinkCopiesAndDownloads() {
        String url = "https://pcs.baidu.com/file/a.txt";
        shadowOf(webView).pushEntryToHistory("a.txt-百度网盘");
        AlertDialog dialog = open(url);
        assertEquals("文件", shadowOf(dialog).getTitle());
        assertEquals("a.txt", shadowOf(dialog).getMessage());
        // A non-video file hides the neutral button that plays online.
        assertEquals(View.GONE, dialog.getButton(AlertDialog.BUTTON_NEUTRAL).getVisibility());

        // The positive button copies the link itself, not the name, to the clipboard.
        press(dialog, AlertDialog.BUTTON_POSITIVE);
        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Activity.CLIPBOARD_SERVICE);
        assertEquals(url, clipboard.getText().toString());
        assertEquals("成功复制内容到剪切板", ShadowToast.getTextOfLatestToast());

        // The negative button hands the link to another app through an ACTION_VIEW intent.
        press(open(url), AlertDialog.BUTTON_NEGATIVE);
        Intent view = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals(Uri.parse(url), view.getData());

        shadowOf(webView).pushEntryToHistory("百度网盘");
        assertEquals("", shadowOf(open(url)).getMessage());
    }

    @Test
    public void videoPlaysOnlineInShowActivity() {
        String url = "https://pcs.baidu.com/file/movie.mp4";
        shadowOf(webView).pushEntryToHistory("movie.mp4-百度网盘");
        AlertDialog dialog = open(url);
        assertEquals("movie.mp4", shadowOf(dialog).getMessage());
        // For an .mp4 link the neutral button is shown, and it starts ShowActivity with the link
        // under the "url" extra.
        press(dialog, AlertDialog.BUTTON_NEUTRAL);
        Intent play = shadowOf(activity).getNextStartedActivity();
        assertEquals(ShowActivity.class.getName(), play.getComponent().getClassName());
        assertEquals(url, play.getStringExtra("url"));

        ShowActivity show = Robolectric.buildActivity(ShowActivity.class, play).setup().get();
        // ShowActivity uses the VideoView as its whole content, so it is the only child of the
        // content frame.
        VideoView video = (VideoView) show.<ViewGroup>findViewById(android.R.id.content).getChildAt(0);
        assertEquals(url, shadowOf(video).getVideoURIString());
        // START shows that start() was called, not just that the URI was set.
        assertEquals(ShadowVideoView.START, shadowOf(video).getCurrentVideoState());
    }

    @Test
    public void backStepsThroughHistoryThenAsksBeforeExit() {
        shadowOf(webView).pushEntryToHistory(HOME);
        shadowOf(webView).pushEntryToHistory("https://pan.baidu.com/wap/list?dir=/a");
        // With history to go back through, back is consumed by a single goBack and leaves the
        // orientation at portrait.
        assertTrue(activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        assertEquals(1, shadowOf(webView).getGoBackInvocations());
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, activity.getRequestedOrientation());

        // The second back no longer goes back and shows the exit prompt instead.
        assertTrue(activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("确定退出吗？", shadowOf(dialog).getMessage());
        press(dialog, AlertDialog.BUTTON_NEUTRAL);
        assertFalse(dialog.isShowing());
        assertFalse(activity.isFinishing());

        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        press(ShadowAlertDialog.getLatestAlertDialog(), AlertDialog.BUTTON_NEGATIVE);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void optionsMenuItems() {
        Menu menu = shadowOf(activity).getOptionsMenu();
        webView.loadUrl("https://pan.baidu.com/wap/list?dir=/a");
        // The menu is read from the first instance and reused after recreation; items are matched
        // by id.
        assertTrue(activity.onOptionsItemSelected(menu.findItem(R.id.home)));
        assertEquals(HOME, loaded());

        int light = background(activity);
        // Switching the theme recreates the activity; after idling, controller.get() returns the
        // new instance with the night theme and a different background colour.
        activity.onOptionsItemSelected(menu.findItem(R.id.settings));
        shadowOf(Looper.getMainLooper()).idle();
        MainActivity night = controller.get();
        assertEquals(R.style.Theme_Night, (int) shadowOf(night).callGetThemeResId());
        assertNotEquals(light, background(night));
        activity = night;

        activity.onOptionsItemSelected(menu.findItem(R.id.about));
        AlertDialog about = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("关于", shadowOf(about).getTitle());
        press(about, AlertDialog.BUTTON_NEUTRAL);
        // The about dialog's neutral button opens a link with the mqqwpa scheme.
        assertEquals("mqqwpa", shadowOf(activity).getNextStartedActivity().getData().getScheme());

        // Exit finishes the activity straight away, with no prompt.
        activity.onOptionsItemSelected(menu.findItem(R.id.exit));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void fileInputGetsThePickedFileOrNullAndCanAskAgain() {
        WebChromeClient chrome = shadowOf(webView).getWebChromeClient();
        List<Uri[]> answers = new ArrayList<>();
        ValueCallback<Uri[]> page = answers::add;
        Uri picked = Uri.parse("content://files/1");

        // Returning true means the page's callback waits for the activity result.
        assertTrue(chrome.onShowFileChooser(webView, page, null));
        pickAndReturn(Activity.RESULT_OK, new Intent().setData(picked));
        assertEquals(picked, answers.get(0)[0]);

        chrome.onShowFileChooser(webView, page, null);
        pickAndReturn(Activity.RESULT_CANCELED, null);
        // A cancelled pick delivers null rather than an empty array.
        assertNull(answers.get(1));

        chrome.onShowFileChooser(webView, page, null);
        pickAndReturn(Activity.RESULT_OK, new Intent().setData(picked));
        // Each chooser call gets exactly one answer, the cancelled one included, so a cancel does
        // not block later requests.
        assertEquals(3, answers.size());
    }

    /**
     * Checks that the chooser uses request code 1 and wraps an ACTION_GET_CONTENT intent, then
     * returns the given result as if the user had picked.
     */
    private void pickAndReturn(int resultCode, Intent data) {
        ShadowActivity.IntentForResult chooser = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(1, chooser.requestCode);
        Intent content = chooser.intent.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_GET_CONTENT, content.getAction());
        shadowOf(activity).receiveResult(chooser.intent, resultCode, data);
    }
}
