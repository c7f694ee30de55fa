/*
 * Reads every phone row from the contacts provider, sorted by display name, and lists each one as
 * its name over its number, in a ListView whose choice mode follows the multi extra. mContacts and
 * the adapter's names are filled in the same loop, so a list position is also an index into
 * mContacts. The sure button maps the checked positions back to ContactInfo objects and finishes
 * with them as the result.
 */
package com.obraren.callshow.activity;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.util.SparseBooleanArray;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.obraren.callshow.R;
import com.obraren.callshow.base.base.BaseActivity;
import com.obraren.callshow.bean.ContactInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * 从通讯录选择联系人，确定后以 "contacts" 返回 ArrayList&lt;ContactInfo&gt;；extra "multi" 为 false 时单选
 */
public class PickContactsActivity extends BaseActivity {

    public static final String EXTRA_MULTI = "multi";

    /**
     * One entry per phone row, not per contact: a contact with two numbers appears twice.
     */
    private final List<ContactInfo> mContacts = new ArrayList<>();
    private ListView mListView;

    @Override
    public int getLayoutId() {
        return R.layout.activity_pick_contacts;
    }

    @Override
    public void init(Bundle savedInstanceState) {
        mListView = findViewById(R.id.pick_contacts_list);
        // When the extra is missing, the list allows multiple choice.
        mListView.setChoiceMode(getIntent().getBooleanExtra(EXTRA_MULTI, true)
                ? ListView.CHOICE_MODE_MULTIPLE : ListView.CHOICE_MODE_SINGLE);
        List<String> names = new ArrayList<>();
        String[] projection = {ContactsContract.CommonDataKinds.Phone.CONTACT_ID,
                ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME, ContactsContract.CommonDataKinds.Phone.NUMBER};
        // try-with-resources closes the cursor even if reading a row throws.
        try (Cursor cursor = getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, projection,
                null, null, ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME)) {
            // query may return null, and the list then stays empty.
            while (cursor != null && cursor.moveToNext()) {
                // Column indexes follow the projection order: contact id, display name, number.
                ContactInfo info = new ContactInfo(cursor.getString(0), cursor.getString(1), cursor.getString(2));
                mContacts.add(info);
                names.add(info.getName() + "\n" + info.getPhoneNumber());
            }
        } catch (SecurityException e) {
            e.printStackTrace();
        }
        mListView.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_multiple_choice, names));
        findViewById(R.id.pick_contacts_empty).setVisibility(mContacts.isEmpty() ? View.VISIBLE : View.GONE);
        findViewById(R.id.pick_contacts_sure).setOnClickListener(v -> {
            ArrayList<ContactInfo> selected = new ArrayList<>();
            // Only positions within mContacts are checked; with nothing checked the result is an
            // empty list, still sent with RESULT_OK.
            SparseBooleanArray checked = mListView.getCheckedItemPositions();
            for (int i = 0; i < mContacts.size(); i++) {
                if (checked != null && checked.get(i)) {
                    selected.add(mContacts.get(i));
                }
            }
            setResult(RESULT_OK, new Intent().putParcelableArrayListExtra("contacts", selected));
            finish();
        });
    }
}
