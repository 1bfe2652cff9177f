/*
 * One Robolectric test signs in with Twitter from the lamp list. It stores master network values,
 * launches the app through TestPhone and waits for the app's queue to initialise, then opens
 * SelectLampActivity. It picks the sign-in menu item, expects the login activity next, clicks the
 * Twitter button and waits for the login to finish. It then reads the first stored account, checks
 * its type and its token in the rule's cloud, and checks that the list stayed open.
 */
package com.lorrilor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.lorrilor.custom_enum.AccountType;
import com.lorrilor.database.AccountDAO;
import com.lorrilor.datastruct.Account;
import com.lorrilor.function.FuncManager;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;

/** Signing in from the lamp list. */
@RunWith(RobolectricTestRunner.class)
public class SelectLampLoginJobsTest {
    /**
     * JUnit requires a public rule field; the test reaches the rule's cloud through it.
     */
    @Rule
    public final TestPhone phone = new TestPhone();

    @Test
    public void twitterSignInFromLampListReturnsToIt() throws Exception {
        final MyApp app = (MyApp) RuntimeEnvironment.getApplication();
        // Stored before TestPhone.launched() runs.
        FuncManager.getInstance().getFunc(app).saveMaster("HomeNet", "pass1234", "WPA2PSK/AES");
        TestPhone.launched();
        TestPhone.waitFor(() -> app.isInitQueue(), 10000);
        SelectLampActivity list = Robolectric.buildActivity(SelectLampActivity.class).setup().get();
        list.onOptionsItemSelected(new RoboMenuItem(R.id.action_sign_in));
        // Fails unless the list starts the next activity within the 2000 limit.
        final Activity login = TestPhone.next(list, 2000);
        assertEquals(SelectLamp_LoginActivity.class, login.getClass());

        login.findViewById(R.id.twitterlogin).performClick();
        TestPhone.waitFor(() -> login.isFinishing(), 10000);
        AccountDAO dao = new AccountDAO(app);
        // get(0) assumes the sign-in stored at least one account; an empty table throws here.
        Account account = dao.getAll().get(0);
        dao.close();
        assertEquals(AccountType.Twitter.getValue(), account.getAccount_type());
        // The token is looked up by the account type's value as a string plus the stored account
        // id.
        assertNotNull(phone.cloud.getToken(String.valueOf(AccountType.Twitter.getValue()), account.getAccount_id()));
        assertFalse(list.isFinishing());
    }
}
