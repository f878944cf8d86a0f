/*
 * Shows the details of one Contact passed in the launching Intent under "ContactInfo" and lets the
 * user call or text one of its numbers. initData uses the views that initWidget binds, so
 * initWidget must run first. initData fills the labels, inflates one row per phone number into the
 * injectPhone container, and ends by calling getContacts. getContacts fills charSequences, the
 * list the call and SMS dialogs read when their buttons are tapped. Empty fields show "暂无", and
 * empty purchase or description text hides the matching section.
 */
package com.welveto.module.contacts.view;

import android.app.AlertDialog;
import android.content.ClipboardManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.brilevan.common.LogUtil;
import com.welveto.R;
import com.welveto.base.BaseActivity;
import com.welveto.module.contacts.model.Contact;

import java.util.ArrayList;

public class ContactDetailActivity extends BaseActivity {
    /**
     * Log tag used when the call dialog logs the pieces of the chosen entry.
     */
    public static final String tag = ContactDetailActivity.class.getSimpleName();
    private TextView nameText;
    private TextView areaText;
    private TextView jobText;
    private TextView nameText2;
    private TextView jobText2;
    private TextView companyText;
    private TextView addressText;
    private TextView urlText;
    private TextView qqText;
    private TextView infoText;
    /**
     * Container that receives one inflated row per phone number in initData.
     */
    private LinearLayout injectPhone;
    private TextView purchase;
    /**
     * Non-empty phone numbers in the order one, two, three; null until getContacts runs at the end
     * of initData.
     */
    private CharSequence[] charSequences;
    /**
     * Section hidden, with infoText, when the contact's description is empty.
     */
    private RelativeLayout sell;
    /**
     * Section hidden, with purchase, when the contact's purchase text is empty.
     */
    private RelativeLayout buy;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void initWidget() {

        nameText=(TextView)findViewById(R.id.user_name);
        areaText=(TextView)findViewById(R.id.user_area);
        jobText=(TextView)findViewById(R.id.user_job);
        nameText2=(TextView)findViewById(R.id.name);
        jobText2=(TextView)findViewById(R.id.job);
        companyText=(TextView)findViewById(R.id.company);
        addressText=(TextView)findViewById(R.id.address);
        urlText=(TextView)findViewById(R.id.url);
        qqText=(TextView)findViewById(R.id.qq);
        infoText=(TextView)findViewById(R.id.gongqiuinfo);

        injectPhone=(LinearLayout)findViewById(R.id.inject);
        purchase=(TextView)findViewById(R.id.purchase);
        sell=(RelativeLayout)findViewById(R.id.sell);
        buy=(RelativeLayout)findViewById(R.id.buy);

        ImageButton mMenuBtn = (ImageButton) findViewById(R.id.menu);
        mMenuBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
            }
        });

        ImageButton mBackBtn = (ImageButton) findViewById(R.id.button_back);
        mBackBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });

        Button mCallBtn = (Button) findViewById(R.id.button_call);
        mCallBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                new AlertDialog.Builder(ContactDetailActivity.this)
                        .setTitle("选择拨打号码").setIcon(R.drawable.ic_launcher)
                        .setItems(charSequences, new DialogInterface.OnClickListener() {

                            public void onClick(DialogInterface dialog, int which) {
                                // The entry is split on spaces. With two pieces the second is
                                // dialed, with one piece the whole entry is dialed, and three or
                                // more pieces do nothing. Entries from getContacts are raw
                                // numbers, so they normally take the one-piece path.
                                String s[] = charSequences[which].toString().split(" ");
                                for (int i = 0; i < s.length; i++) {
                                    LogUtil.d(tag, s[i]);
                                }
                                if (s.length == 2) {
                                    // Only 11 to 13 characters are accepted, so a 10-character
                                    // number shows the format toast instead of dialing;
                                    // ACTION_CALL dials directly rather than opening the dialer.
                                    if (s[1].length() == 11 || s[1].length() == 12
                                            || s[1].length() == 13) {
                                        Intent intentPhone = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + s[1]));
                                        startActivity(intentPhone);
                                    } else {
                                        Toast.makeText(ContactDetailActivity.this,
                                                "抱歉，号码格式不正确。", Toast.LENGTH_SHORT).show();
                                    }
                                }
                                if (s.length == 1) {
                                    if (s[0].length() == 11 || s[0].length() == 12
                                            || s[0].length() == 13) {
                                        Intent intentPhone = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + s[0]));
                                        startActivity(intentPhone);
                                    } else {
                                        Toast.makeText(ContactDetailActivity.this,
                                                "抱歉，号码格式不正确。", Toast.LENGTH_SHORT).show();
                                    }
                                }
                            }
                        })
                        .show();
            }
        });

        Button mSendMsgBtn = (Button) findViewById(R.id.button_sendMsg);
        mSendMsgBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new AlertDialog.Builder(ContactDetailActivity.this)
                        .setTitle("选择发短信的号码").setIcon(R.drawable.ic_launcher)
                        .setItems(charSequences, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                // Only one-piece entries are handled, so an entry containing a
                                // space is silently ignored. The number must be exactly 11
                                // characters and start with "1" before an SMS compose screen opens
                                // through an smsto: URI.
                                String s[] = charSequences[which].toString().split(" ");
                                if (s.length == 1) {
                                    if (s[0].length() == 11 && s[0].startsWith("1")) {
                                        Intent send = new Intent(android.content.Intent.ACTION_SENDTO, Uri.parse("smsto:" + s[0]));
                                        startActivity(send);
                                    } else {
                                        Toast.makeText(ContactDetailActivity.this,
                                                "此号码不能发送短信", Toast.LENGTH_SHORT).show();
                                    }
                                }
                            }
                        })
                        .show();
            }
        });
    }

    /**
     * Collects the three phone fields, skipping empty strings, so indices match the dialog items.
     * For example, with phone two empty and phones one and three set, the array has two items and
     * item 1 is phone three.
     */
    private void getContacts(final Contact contact) {
        ArrayList<String> s = new ArrayList<String>();
        if (!contact.getPhoneOne().equals("")) {
            s.add(contact.getPhoneOne());
        }
        if (!contact.getPhoneTwo().equals("")) {
            s.add(contact.getPhoneTwo());
        }
        if (!contact.getPhoneThree().equals("")) {
            s.add(contact.getPhoneThree());
        }
        charSequences = s.toArray(new String[s.size()]);
    }
    @Override
    protected void initData() {

        // Every following line dereferences this contact and its string getters, so the extra must
        // be present.
        final Contact contact=(Contact)getIntent().getSerializableExtra("ContactInfo");
        nameText.setText(contact.getName());
        areaText.setText(contact.getAreaName());
        jobText.setText(contact.getJob());

        // The name is trimmed only for this second, prefixed label; the header label shows it as
        // given.
        nameText2.setText("姓名："+contact.getName().trim());
        // An empty job, company or address shows "暂无" in place of the value.
        jobText2.setText(contact.getJob().length()>0?contact.getJob():"暂无");
        companyText.setText(contact.getCompany().length()>0?contact.getCompany():"暂无");
        addressText.setText(contact.getAddress().length()>0?contact.getAddress():"暂无");

        // Empty purchase text hides both the buy section and the purchase label.
        if(contact.getPurchase().length()>0) {
            purchase.setText(contact.getPurchase());
        }
        else{
            buy.setVisibility(View.GONE);
            purchase.setVisibility(View.GONE);
        }

            // The first row is always shown. A non-empty phone three raises the count to 3 even
            // when phone two is empty, so that row appears with an empty number. This differs from
            // getContacts, which skips empty fields.
            int count=1;
            if(contact.getPhoneTwo().length()>0)count=2;
            if(contact.getPhoneThree().length()>0)count=3;
            for(int i=0;i<count;i++)
            {
                // Each row is inflated without a parent and then added to injectPhone at the end
                // of the loop.
                LinearLayout llayout= (LinearLayout) getLayoutInflater().inflate(
                        R.layout.item_contacts_detail_phone, null);
                TextView tv=(TextView)llayout.findViewById(R.id.phone);
                // The row index selects which phone field the row shows, and its click handler
                // passes that same field to showPop.
                switch (i)
                {
                    case 0:
                        tv.setText("手机号码：" + contact.getPhoneOne());
                        tv.setOnClickListener(new View.OnClickListener() {

                            @Override
                            public void onClick(View v) {
                                // The object showPop returns is shown anchored below the tapped
                                // row.
                                showPop(contact.getPhoneOne(), contact.getName()).showAsDropDown(v);
                            }
                        });
                        break;
                    case 1:
                        tv.setText("手机号码：" + contact.getPhoneTwo());
                        tv.setOnClickListener(new View.OnClickListener() {

                            @Override
                            public void onClick(View v) {
                                showPop(contact.getPhoneTwo(), contact.getName()).showAsDropDown(v);
                            }
                        });
                        break;
                    case 2:
                        tv.setText("手机号码：" + contact.getPhoneThree());
                        tv.setOnClickListener(new View.OnClickListener() {

                            @Override
                            public void onClick(View v) {
                                showPop(contact.getPhoneThree(), contact.getName()).showAsDropDown(v);
                            }
                        });
                        break;
                }
                injectPhone.addView(llayout);
            }

            urlText.setText(contact.getUrl().length()>0?contact.getUrl():"暂无");
            // A long press copies the trimmed label text, which can be "暂无", and returns false so
            // the long click is not consumed.
            urlText.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    ClipboardManager cmb = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
                    cmb.setText(urlText.getText().toString().trim());
                    Toast.makeText(ContactDetailActivity.this,"链接已经复制到剪切板",Toast.LENGTH_SHORT).show();
                    return false;
                }
            });
            // The QQ label keeps its prefix and shows "暂无" when the number is empty.
            qqText.setText("QQ号码：" + (contact.getQq().length() > 0?contact.getQq():"暂无"));

            // An empty description hides both the sell section and its text.
            if(contact.getDescription().length()>0) {
                infoText.setText(contact.getDescription());
            }
            else{
                sell.setVisibility(View.GONE);
                infoText.setVisibility(View.GONE);
            }



        // Runs last so the dialogs built in initWidget have a filled charSequences when the call
        // or SMS button is tapped.
        getContacts(contact);
    }


    @Override
    public int setLayoutResID() {
        return R.layout.contacts_detail;
    }
}
