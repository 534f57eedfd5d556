/*
 * Reads the stored member JSON with the app's Gson and fills the name, email, birth date, gender
 * and a text list of the member's cards. The up arrow goes back.
 */
package com.rallalin.clspsm;

import android.content.Context;
import android.os.Bundle;
import android.view.MenuItem;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.rallalin.clspsm.model.Member;
import com.rallalin.clspsm.model.MemberCard;

import java.text.SimpleDateFormat;

/**
 * Shows the signed-in member as stored under "member" in the "model" preferences.
 */
public class ProfileActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_profile);

        Toolbar toolbar = findViewById(R.id.toolbar_);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle(R.string.title_activity_profile);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        clsApplication app = (clsApplication) getApplication();
        Member member = app.getGson().fromJson(
                getSharedPreferences("model", Context.MODE_PRIVATE).getString("member", ""), Member.class);
        // When parsing yields no member, the fields keep their layout defaults.
        if (member == null) return;

        ((TextView) findViewById(R.id.fullname)).setText(member.getFullName());
        ((TextView) findViewById(R.id.email)).setText(member.getEmail());
        // The birth date is optional; without it the field keeps its layout text.
        if (member.getBirthDate() != null) {
            ((TextView) findViewById(R.id.birthdate)).setText(new SimpleDateFormat("dd MMM yyyy").format(member.getBirthDate()));
        }
        ((TextView) findViewById(R.id.gender)).setText(member.getGender());

        // Each card becomes one line: number, card type name and status, separated by two spaces.
        // The newline is added before every card except the first, so there is no trailing line
        // break.
        StringBuilder cards = new StringBuilder();
        if (member.getListCard() != null) {
            for (MemberCard card : member.getListCard()) {
                if (cards.length() > 0) cards.append('\n');
                cards.append(card.getCardNo()).append("  ").append(card.getCardType().getCardName())
                        .append("  ").append(card.getStatus());
            }
        }
        ((TextView) findViewById(R.id.cards)).setText(cards);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }
}
