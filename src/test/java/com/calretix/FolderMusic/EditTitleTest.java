/*
 * Tests the editor for playlist titles, reached from ListTitle's add and cloud buttons or from a
 * row's edit icon. A new list can be switched between the folder and cloud kinds, and the two
 * switches act as a pair. The saved rows are read back through ListTitle's static title and kind
 * lists. An existing list hides the kind controls, so renaming keeps its kind, and delete goes
 * through a confirmation dialog first.
 */
package com.calretix.FolderMusic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class EditTitleTest {

    @Before
    public void setUp() {
        Screens.fresh();
    }

    @Test
    public void newFolderAndCloudPlayListsAreSaved() {
        ListTitle list = Screens.open(ListTitle.class, null);
        list.imageViewAdd.performClick();
        EditTitle folder = Screens.openNext(EditTitle.class);
        // A new list has nothing to delete, so its delete button is hidden.
        assertEquals(View.INVISIBLE, folder.buttonDel.getVisibility());
        assertTrue(folder.switchFolder.isChecked());
        folder.tv1.setText("Rock'n Roll");
        folder.buttonSave.performClick();
        assertTrue(folder.isFinishing());

        list.imageViewCloud.performClick();
        EditTitle cloud = Screens.openNext(EditTitle.class);
        assertTrue(cloud.switchCloud.isChecked());
        // Checking the folder switch clears the cloud one; clicking cloud again restores the cloud
        // kind before an empty title is saved.
        cloud.switchFolder.performClick();
        assertTrue(cloud.switchFolder.isChecked());
        assertFalse(cloud.switchCloud.isChecked());
        cloud.switchCloud.performClick();
        cloud.tv1.setText("");
        cloud.buttonSave.performClick();

        list = Screens.open(ListTitle.class, null);
        assertEquals(2, list.listView1.getCount());
        // Row 0 is the empty-named cloud list and row 1 the folder list, whose saved title has its
        // apostrophe turned into a backtick: "Rock'n Roll" becomes "Rock`n Roll".
        assertEquals("", ListTitle.arrListTitle.get(0));
        assertEquals("Y", ListTitle.arrCloudYn.get(0));
        assertEquals("Rock`n Roll", ListTitle.arrListTitle.get(1));
        assertEquals("N", ListTitle.arrCloudYn.get(1));
    }

    @Test
    public void renameKeepsTheKindAndDeleteAsksFirst() {
        Screens.playList("Rock", "Y");
        ListTitle list = Screens.open(ListTitle.class, null);
        Screens.click(list.listView1, 0, R.id.IconEdit);
        EditTitle edit = Screens.openNext(EditTitle.class);
        // Both kind controls are gone while editing, so the kind "Y" survives the rename below.
        assertEquals(View.GONE, edit.switchCloud.getVisibility());
        assertEquals(View.GONE, edit.imageViewFolder.getVisibility());
        assertEquals("Rock", edit.tv1.getText().toString());
        edit.tv1.setText("Jazz");
        edit.buttonSave.performClick();

        list = Screens.open(ListTitle.class, null);
        assertEquals("Jazz", ListTitle.arrListTitle.get(0));
        assertEquals("Y", ListTitle.arrCloudYn.get(0));

        Screens.click(list.listView1, 0, R.id.IconEdit);
        edit = Screens.openNext(EditTitle.class);
        edit.buttonDel.performClick();
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(edit.getString(R.string.s7), shadowOf(ask).getMessage().toString());
        // The positive button leaves the editor open; the negative one at the next step finishes
        // it, and the list count then drops from 1 to 0.
        ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Screens.settle();
        assertFalse(edit.isFinishing());
        edit.buttonDel.performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        Screens.settle();
        assertTrue(edit.isFinishing());

        list = Screens.open(ListTitle.class, null);
        assertEquals(0, list.listView1.getCount());
    }
}
