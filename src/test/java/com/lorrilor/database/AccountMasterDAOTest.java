/*
 * Writes one master network row and one account row through their DAOs into the app's SQLite
 * database, then reads every field back. After each test the TestPhone rule clears the database
 * helper's static database, so each test works on the database its own application opens. Both
 * tests expect exactly one row after a single insert.
 */
package com.lorrilor.database;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import com.lorrilor.custom_enum.AccountType;
import com.lorrilor.custom_enum.ConnectType;
import com.lorrilor.TestPhone;
import com.lorrilor.datastruct.Account;
import com.lorrilor.datastruct.Master;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

/** The master network and the signed-in account stored in the real SQLite database and read back. */
@RunWith(RobolectricTestRunner.class)
public class AccountMasterDAOTest {

    @Rule
    public final TestPhone phone = new TestPhone();

    @Test
    public void masterComesBackAsSaved() {
        // The DAO is closed at the end of the test, before the rule's after() resets the helper.
        MasterDAO dao = new MasterDAO(RuntimeEnvironment.getApplication());
        Master master = new Master();
        master.setSsid("HomeWiFi");
        // The security field holds a JSON string and must come back unchanged, quotes included.
        master.setSecury("{\"security\":\"WPA2\"}");
        master.setType(ConnectType.DirectConnect.getValue());
        master.setPassword("secret12");
        dao.insert(master);

        List<Master> all = dao.getAll();
        assertEquals(1, all.size());
        assertEquals("HomeWiFi", all.get(0).getSsid());
        assertEquals("{\"security\":\"WPA2\"}", all.get(0).getSecury());
        assertEquals(ConnectType.DirectConnect.getValue(), all.get(0).getType());
        assertEquals("secret12", all.get(0).getPassword());
        dao.close();
    }

    @Test
    public void accountComesBackAsSaved() {
        AccountDAO dao = new AccountDAO(RuntimeEnvironment.getApplication());
        Account account = new Account();
        account.setAccount_type(AccountType.Twitter.getValue());
        account.setAccount_id("12345");
        account.setName("Ann");
        account.setMail("ann@example.com");
        // The image and cover are byte arrays, so they are checked with assertArrayEquals. Their
        // lengths differ so that a swap between them would show.
        account.setImage(new byte[]{1, 2, 3});
        account.setCover(new byte[]{4, 5});
        dao.insert(account);

        List<Account> all = dao.getAll();
        assertEquals(1, all.size());
        Account read = all.get(0);
        // -1 is the id before saving, so the row read back must carry the id the store gave it.
        assertNotEquals(-1, read.getId());
        assertEquals(AccountType.Twitter.getValue(), read.getAccount_type());
        assertEquals("12345", read.getAccount_id());
        assertEquals("Ann", read.getName());
        assertEquals("ann@example.com", read.getMail());
        assertArrayEquals(new byte[]{1, 2, 3}, read.getImage());
        assertArrayEquals(new byte[]{4, 5}, read.getCover());
        dao.close();
    }
}
