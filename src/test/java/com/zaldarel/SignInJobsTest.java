/*
 * Drives LoginActivity in Robolectric through each sign-in route (Twitter, Google, Facebook and
 * Skip) and the info pages. The cloud server, the phone's network and the account table come from
 * the TestPhone rule. Each test builds a sign-in screen, presses a button, then plays the provider
 * side itself by feeding activity results or web view errors back through Robolectric shadows.
 * Success is read from the next started activity, the AccountDAO rows and the token the cloud
 * holds for the account. Failure is read from the screen's texts and an empty account table.
 */
package com.zaldarel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.facebook.FacebookActivity;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInStatusCodes;
import com.google.android.gms.common.api.Status;
import com.lorrilor.MyApp;
import com.lorrilor.R;
import com.lorrilor.SelectLampActivity;
import com.lorrilor.TERMS_OF_SERVICE_Activity;
import com.lorrilor.TestPhone;
import com.lorrilor.custom_enum.AccountType;
import com.lorrilor.custom_enum.AddLampFromType;
import com.lorrilor.database.AccountDAO;
import com.lorrilor.datastruct.Account;
import com.lorrilor.function.DataFunction;
import com.lorrilor.function.FuncManager;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

/** Signing in on the sign-in screen, and the network check every sign-in makes first. */
@RunWith(RobolectricTestRunner.class)
public class SignInJobsTest {
    @Rule
    public final TestPhone phone = new TestPhone();

    /**
     * The running application cast to MyApp, used for isInitQueue and for string and asset
     * lookups.
     */
    private final MyApp app = (MyApp) RuntimeEnvironment.getApplication();

    /** The sign-in screen of an app started from its icon. */
    private Activity loginScreen() {
        TestPhone.launched();
        return Robolectric.buildActivity(LoginActivity.class).setup().get();
    }

    /** MyApp initialises the Twitter kit 3 s after start, then builds the connection pool. */
    private void twitterReady() throws Exception {
        // Polls isInitQueue for up to 10 s; both Twitter tests call this before pressing the
        // Twitter button.
        TestPhone.waitFor(() -> app.isInitQueue(), 10000);
    }

    private List<Account> accounts() {
        // Opens a new AccountDAO, reads every row and closes it before returning the list.
        AccountDAO dao = new AccountDAO(app);
        List<Account> all = dao.getAll();
        dao.close();
        return all;
    }

    private static void waitForText(Activity screen, String text) throws Exception {
        // Polls for up to 10 s until one of the screen's texts equals the given string exactly.
        TestPhone.waitFor(() -> TestPhone.texts(screen.getWindow().getDecorView()).contains(text), 10000);
    }

    @Test
    public void twitterSignInRegistersAndGoesToWifiSetup() throws Exception {
        Activity login = loginScreen();
        twitterReady();
        login.findViewById(R.id.twitterlogin).performClick();
        // Sign-in must start SetUpWiFiActivity within 10 s.
        assertEquals(SetUpWiFiActivity.class, TestPhone.next(login, 10000).getClass());

        Account account = accounts().get(0);
        assertEquals(AccountType.Twitter.getValue(), account.getAccount_type());
        // The cloud must hold a token for the account's type and id, and the app's stored id must
        // equal that token.
        String token = phone.cloud.getToken(String.valueOf(AccountType.Twitter.getValue()), account.getAccount_id());
        assertNotNull(token);
        assertEquals(token, FuncManager.getInstance().getFunc(app).getKessilId());
        // Entry type Login is saved for the setup wizard to read.
        assertEquals(AddLampFromType.Login.getValue(), new DataFunction(app).getFromType());
        assertTrue(login.isFinishing());
    }

    @Test
    public void twitterRegistrationFailureLeavesNoAccount() throws Exception {
        Activity login = loginScreen();
        twitterReady();
        login.findViewById(R.id.twitterlogin).performClick();
        // one main-looper task at a time until the kit's session is stored, then the server goes away
        for (int i = 0; accounts().isEmpty(); i++) {
            // Gives up after 2000 tasks; the 5 ms sleep leaves background threads time between
            // tasks.
            assertTrue("no session stored", i < 2000);
            shadowOf(Looper.getMainLooper()).runOneTask();
            Thread.sleep(5);
        }
        // The server stops right after the account row appears, so the registration that follows
        // cannot reach it.
        phone.cloud.stop();
        waitForText(login, app.getString(R.string.connection_failed));
        // The row stored earlier is gone again and the sign-in screen stays open.
        assertTrue(accounts().isEmpty());
        assertFalse(login.isFinishing());
    }

    @Test
    public void googleSignInCancelledShowsNothingThenSignsIn() throws Exception {
        Activity login = loginScreen();
        // Texts before the press, compared after the cancel to show that no message was added.
        List<String> before = TestPhone.texts(login.getWindow().getDecorView());
        login.findViewById(R.id.googlelogin).performClick();
        TestPhone.waitFor(() -> shadowOf(login).peekNextStartedActivityForResult() != null, 10000);
        ShadowActivity.IntentForResult signIn = shadowOf(login).getNextStartedActivityForResult();
        // Google sign-in is started with request code 1004.
        assertEquals(1004, signIn.requestCode);
        // Play services' sign-in activity answers a cancel with its status only
        shadowOf(login).receiveResult(signIn.intent, Activity.RESULT_CANCELED,
                new Intent().putExtra("googleSignInStatus", new Status(GoogleSignInStatusCodes.SIGN_IN_CANCELLED)));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(before, TestPhone.texts(login.getWindow().getDecorView()));
        assertTrue(accounts().isEmpty());

        login.findViewById(R.id.googlelogin).performClick();
        TestPhone.waitFor(() -> shadowOf(login).peekNextStartedActivityForResult() != null, 10000);
        signIn = shadowOf(login).getNextStartedActivityForResult();
        // Clears the pending started activities so the next one read is what this second sign-in
        // starts.
        shadowOf(app).clearNextStartedActivities();
        // the signed-in account as Play services hands it back (zaa is its JSON reader); the options
        // ask for no ID token, so none comes
        GoogleSignInAccount acct = GoogleSignInAccount.zaa("{\"id\":\"1077\",\"email\":\"ann@example.com\","
                + "\"displayName\":\"Ann\",\"expirationTime\":\"" + (System.currentTimeMillis() / 1000 + 3600)
                + "\",\"obfuscatedIdentifier\":\"1077\",\"grantedScopes\":[\"profile\",\"email\"]}");
        // The account above, whose expiration is the current time in seconds plus 3600, comes back
        // with RESULT_OK.
        shadowOf(login).receiveResult(signIn.intent, Activity.RESULT_OK, new Intent().putExtra("googleSignInAccount", acct));
        assertEquals(SetUpWiFiActivity.class, TestPhone.next(login, 10000).getClass());

        Account account = accounts().get(0);
        assertEquals("Ann", account.getName());
        assertEquals("ann@example.com", account.getMail());
        // The cloud holds a token under the Google type and the id from the JSON.
        assertNotNull(phone.cloud.getToken(String.valueOf(AccountType.Google.getValue()), "1077"));
    }

    @Test
    public void facebookProviderUnreachableShowsConnectionFailed() throws Exception {
        // a normal permission of the manifest, granted at install on a phone
        shadowOf(app).grantPermissions(Manifest.permission.INTERNET);
        Activity login = loginScreen();
        login.findViewById(R.id.fb_login).performClick();
        TestPhone.waitFor(() -> shadowOf(login).peekNextStartedActivityForResult() != null, 10000);
        ShadowActivity.IntentForResult fbLogin = shadowOf(login).getNextStartedActivityForResult();

        // the SDK's login page; its web view can't reach the provider and says so
        ActivityController<FacebookActivity> controller = Robolectric.buildActivity(FacebookActivity.class, fbLogin.intent);
        // FacebookActivity is given LoginActivity as its caller before setup, as when it is
        // started for a result.
        shadowOf(controller.get()).setCallingActivity(new ComponentName(app, LoginActivity.class));
        controller.setup();
        // The login page shows in a dialog, so its web view is found by searching that dialog's
        // decor view.
        WebView page = webView(ShadowDialog.getLatestDialog().getWindow().getDecorView());
        String url = shadowOf(page).getLastLoadedUrl();
        // Reports a host lookup failure for the last loaded URL through the page's own
        // WebViewClient, after which FacebookActivity must be finishing.
        shadowOf(page).getWebViewClient().onReceivedError(page, WebViewClient.ERROR_HOST_LOOKUP, "net::ERR_NAME_NOT_RESOLVED", url);
        assertTrue(controller.get().isFinishing());

        // The result code and intent that FacebookActivity set are handed back to the sign-in
        // screen, which must show the connection failure and store nothing.
        shadowOf(login).receiveResult(fbLogin.intent, shadowOf(controller.get()).getResultCode(), shadowOf(controller.get()).getResultIntent());
        waitForText(login, app.getString(R.string.connection_failed));
        assertTrue(accounts().isEmpty());
        assertFalse(login.isFinishing());
    }

    /**
     * Depth-first search of the view tree that returns the first WebView or null; for a view that
     * is not a group the loop ends at once.
     */
    private static WebView webView(View view) {
        if (view instanceof WebView)
            return (WebView) view;
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            WebView found = webView(((ViewGroup) view).getChildAt(i));
            if (found != null)
                return found;
        }
        return null;
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void skipWithSavedMasterGoesToLampList() throws Exception {
        // With a saved master, Skip must be shown and laid out with a height above zero.
        FuncManager.getInstance().getFunc(app).saveMaster("HomeNet", "pass1234", "WPA2PSK/AES");
        Activity login = loginScreen();
        View skip = login.findViewById(R.id.skip);
        assertTrue(skip.isShown() && skip.getHeight() > 0);
        skip.performClick();
        // Skip starts SelectLampActivity with fromType Login, finishes the screen and creates no
        // account.
        Intent next = shadowOf(app).getNextStartedActivity();
        assertEquals(SelectLampActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(AddLampFromType.Login.getValue(), next.getIntExtra("fromType", -1));
        assertTrue(login.isFinishing());
        assertTrue(accounts().isEmpty());
    }

    @Test
    public void noNetworkOrUnreachableServerShowsNoInternet() throws Exception {
        Activity login = loginScreen();
        String noInternet = app.getString(R.string.no_internet);
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network, the Google button shows the no-internet text.
        shadowOf(cm).setActiveNetworkInfo(null);
        login.findViewById(R.id.googlelogin).performClick();
        waitForText(login, noInternet);

        // A second screen is on a network but the cloud is stopped; the Twitter button must show
        // the same no-internet text.
        Activity again = Robolectric.buildActivity(LoginActivity.class).setup().get();
        phone.onWifi("HomeNet", TestPhone.PHONE_IP);
        phone.cloud.stop();
        again.findViewById(R.id.twitterlogin).performClick();
        waitForText(again, noInternet);
        assertTrue(accounts().isEmpty());
    }

    @Test
    public void termsPrivacyAndKnowMorePagesLoadTheirAssets() throws Exception {
        Activity login = loginScreen();
        login.findViewById(R.id.terms).performClick();
        // Terms and privacy open the same page activity with different asset files; the setup
        // chooser's recommend layout opens it with a third.
        assertPage(TestPhone.next(login, 2000), "html/ap700_phone_terms_service_v1.html");
        login.findViewById(R.id.privacy).performClick();
        assertPage(TestPhone.next(login, 2000), "html/ap700_phone_privacy_policy.html");

        Activity setup = Robolectric.buildActivity(SetUpWiFiActivity.class).setup().get();
        setup.findViewById(R.id.recommand_layout).performClick();
        assertPage(TestPhone.next(setup, 2000), "html/ap700_phone_know_more.html");
    }

    private void assertPage(Activity page, String asset) throws Exception {
        assertEquals(TERMS_OF_SERVICE_Activity.class, page.getClass());
        assertEquals("file:///android_asset/" + asset, shadowOf((WebView) page.findViewById(R.id.webview)).getLastLoadedUrl());
        // Opening and closing the asset makes a missing file throw, which fails the test.
        app.getAssets().open(asset).close();
    }
}
