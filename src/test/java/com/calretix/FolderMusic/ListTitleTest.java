package com.calretix.FolderMusic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ListTitleTest {

    @Test
    public void freshInstallAgreesThenShowsTitleList() {
        ListTitle first = Screens.open(ListTitle.class, null);
        assertTrue(first.isFinishing());
        Intent agreement = Screens.next();
        assertEquals(Alert0.class.getName(), agreement.getComponent().getClassName());

        Alert0 alert = Screens.open(Alert0.class, agreement);
        alert.findViewById(R.id.buttonAgree).performClick();
        assertTrue(alert.isFinishing());

        ListTitle list = Screens.open(ListTitle.class, Screens.next());
        assertFalse(list.isFinishing());
        assertEquals(View.VISIBLE, list.findViewById(R.id.b_menu).getVisibility());
        assertEquals(0, list.listView1.getCount());
    }
}
