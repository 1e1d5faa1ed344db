package via.rider.activities;

import android.os.Bundle;
import android.text.TextUtils;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import tcl.lyon.R;

import via.rider.standin.chat.SupportChat;

/**
 * Chat with support (deep link, the trip support actions): opens a chat session about the topic it
 * was given (EXTRA_TOPIC, none from a link) on the chat account the support actions named
 * (EXTRA_ACCOUNT_KEY, else the one they stored), shows its lines and sends what the rider types.
 */
public class ZopimChatActivity extends PlainScreenActivity {

    public static final String EXTRA_TOPIC = "via.rider.activities.ZopimChatActivity.EXTRA_TOPIC";
    public static final String EXTRA_ACCOUNT_KEY = "via.rider.activities.ZopimChatActivity.EXTRA_ACCOUNT_KEY";

    private SupportChat.Session session;

    @Override
    protected int getScreenTitleRes() {
        return R.string.screen_title_chat;
    }

    @Override
    public int getLayoutResource() {
        return R.layout.activity_chat;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String topic = getIntent().getStringExtra(EXTRA_TOPIC);
        String accountKey = getIntent().getStringExtra(EXTRA_ACCOUNT_KEY);
        session = SupportChat.start(TextUtils.isEmpty(accountKey) ? credentialsRepository.getZopimChatAccountKey() : accountKey,
                TextUtils.isEmpty(topic) ? null : topic);
        ((TextView) findViewById(R.id.plain_screen_text)).setText(TextUtils.isEmpty(topic) ? getString(R.string.screen_title_chat) : topic);
        EditText message = findViewById(R.id.chat_message);
        findViewById(R.id.chat_send).setOnClickListener(v -> {
            if (!TextUtils.isEmpty(message.getText())) {
                session.send(message.getText().toString());
                message.setText("");
                showLines();
            }
        });
        showLines();
    }

    private void showLines() {
        LinearLayout lines = findViewById(R.id.chat_lines);
        lines.removeAllViews();
        for (String line : session.getLines()) {
            TextView row = new TextView(this);
            row.setPadding(48, 16, 48, 16);
            row.setText(line);
            lines.addView(row);
        }
    }
}
