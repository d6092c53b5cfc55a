/*
 * Lets the user tick any number of phone contacts and hands them back to the calling activity.
 * onCreate reads every phone row, sorted by display name, into the parallel names and numbers
 * lists and builds a multi-choice list whose row i shows entry i. The confirm button calls
 * returnPicked, which walks the ticked positions and puts the name and then the number for each
 * into the "contacts" extra before finishing.
 */
package com.obletec.bplusc.contacts;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.util.SparseBooleanArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.mirotra.client.R;

import java.util.ArrayList;

/**
 * 描述：从通讯录选联系人（可多选），确定后以结果"contacts"交回：依次为姓名、号码、姓名、号码……
 */
public class PickContactsNew extends Activity {
    /**
     * Filled together with numbers in onCreate, so index i here, in numbers and in the list view
     * all refer to the same phone row.
     */
    private final ArrayList<String> names = new ArrayList<String>();

    private final ArrayList<String> numbers = new ArrayList<String>();

    private ListView listView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Each phone number is its own row, so a contact with two numbers appears twice; columns 0
        // and 1 follow this projection's order.
        Cursor c = getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, new String[] {
                ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME, ContactsContract.CommonDataKinds.Phone.NUMBER }, null,
                null, ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME);
        ArrayList<String> rows = new ArrayList<String>();
        // A null cursor leaves all lists empty, so the screen shows no rows and confirming returns
        // an empty list.
        if (c != null) {
            while (c.moveToNext()) {
                names.add(c.getString(0));
                numbers.add(c.getString(1));
                rows.add(c.getString(0) + "  " + c.getString(1));
            }
            c.close();
        }
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        listView = new ListView(this);
        listView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
        listView.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_multiple_choice, rows));
        // Height 0 with weight 1 lets the list take all space left above the button.
        root.addView(listView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
        Button ok = new Button(this);
        ok.setText(R.string.button_confirm);
        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                returnPicked();
            }
        });
        root.addView(ok);
        setContentView(root);
    }

    final void returnPicked() {
        ArrayList<String> contacts = new ArrayList<String>();
        // Positions never touched read as false. With rows 0 to 2 and rows 0 and 2 ticked, the
        // result is [name0, number0, name2, number2].
        SparseBooleanArray checked = listView.getCheckedItemPositions();
        for (int i = 0; i < names.size(); i++) {
            if (checked.get(i)) {
                contacts.add(names.get(i));
                contacts.add(numbers.get(i));
            }
        }
        // Nothing ticked still gives RESULT_OK with an empty list.
        setResult(RESULT_OK, new Intent().putStringArrayListExtra("contacts", contacts));
        finish();
    }
}
