/*
 * Lets the user pick languages and genres for one list screen, on two tabs shown and hidden over a
 * single frame. Chosen ids are gathered in languageModels and genreModels through setLaunguageId
 * and setGenreId, and the tab badges follow through the count methods. Apply writes the ids
 * comma-joined under the module's keys and returns RESULT_OK, which MainActivity answers by asking
 * the screen on top to reload. Clear empties the saved keys and redraws both lists, without
 * leaving.
 */
package com.lorrilix.bollywoodfilms.activities;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.lorrilix.bollywoodfilms.R;
import com.lorrilix.bollywoodfilms.fragments.GenerFragment;
import com.lorrilix.bollywoodfilms.fragments.LanguageFragment;
import com.lorrilix.bollywoodfilms.utils.AppSharedPrefrence;
import com.lorrilix.bollywoodfilms.utils.AppUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * The filter of a list screen: languages and genres, each tab with the count chosen. Apply saves the
 * chosen ids, comma-separated, where the screen reads them: prefs module+"language" and module+"genre".
 */
public class FilterActivity extends AppCompatActivity implements View.OnClickListener {

    /**
     * module prefixes both prefs keys; if the intent lacks it, string concatenation turns the null
     * into the text null in each key.
     */
    public String module, assetType;
    public boolean isFromHome;
    /**
     * Both lists start empty on every open, so Apply writes only the ids toggled during this
     * visit.
     */
    public List<String> languageModels = new ArrayList<>();
    public List<String> genreModels = new ArrayList<>();
    private TextView languageCount, genreCount;
    private LanguageFragment languageFragment;
    private GenerFragment generFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_filter);
        module = getIntent().getStringExtra("module");
        assetType = getIntent().getStringExtra("assetType");
        isFromHome = getIntent().getBooleanExtra("isFromHome", false);
        AppUtils.setUpToolbar(this, R.string.filter);
        languageCount = (TextView) findViewById(R.id.tv_language_count);
        genreCount = (TextView) findViewById(R.id.tv_genre_count);
        for (int id : new int[]{R.id.tv_tab_language, R.id.tv_tab_genre, R.id.btn_clear, R.id.btn_apply})
            findViewById(id).setOnClickListener(this);
        // Both fragments are added once and the genre one hidden; the tabs then swap visibility
        // rather than replacing, so each fragment keeps its list and selections while the other is
        // showing.
        languageFragment = new LanguageFragment();
        generFragment = new GenerFragment();
        getSupportFragmentManager().beginTransaction().add(R.id.filter_frame, languageFragment)
                .add(R.id.filter_frame, generFragment).hide(generFragment).commit();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tv_tab_language:
                showTab(languageFragment, generFragment);
                break;
            case R.id.tv_tab_genre:
                showTab(generFragment, languageFragment);
                break;
            case R.id.btn_clear:
                // Clear writes empty strings straight to prefs and redraws both lists; it sets no
                // result and does not finish, so the screen stays open.
                AppSharedPrefrence.putString(this, module + "language", "");
                AppSharedPrefrence.putString(this, module + "genre", "");
                languageFragment.adapterNotify();
                generFragment.adapterNotify();
                break;
            case R.id.btn_apply:
                // Ids toggled as 3 then 7 are saved as 3,7; with nothing chosen the empty string
                // is saved, the same as after Clear.
                AppSharedPrefrence.putString(this, module + "language", TextUtils.join(",", languageModels));
                AppSharedPrefrence.putString(this, module + "genre", TextUtils.join(",", genreModels));
                // MainActivity reloads only on RESULT_OK; leaving with Back keeps the default
                // cancelled result and saves nothing.
                setResult(RESULT_OK);
                finish();
                break;
        }
    }

    private void showTab(Fragment shown, Fragment hidden) {
        getSupportFragmentManager().beginTransaction().show(shown).hide(hidden).commit();
    }

    public void setLanguageCount(String count) {
        setCount(languageCount, count);
    }

    public void addLanguageCount(int change) {
        addCount(languageCount, change);
    }

    public void hideLanguageCount() {
        languageCount.setVisibility(View.GONE);
    }

    public void setLaunguageId(String language_id) {
        toggle(languageModels, language_id);
    }

    public void setGenreCount(String count) {
        setCount(genreCount, count);
    }

    public void addGenreCount(int change) {
        addCount(genreCount, change);
    }

    public void hideGenreCount() {
        genreCount.setVisibility(View.GONE);
    }

    public void setGenreId(String genre_id) {
        toggle(genreModels, genre_id);
    }

    private static void setCount(TextView badge, String count) {
        badge.setText(count);
        badge.setVisibility(View.VISIBLE);
    }

    /**
     * The badge's count after one more (1) or one fewer (-1) choice, two digits like "05"; none is hidden.
     */
    private static void addCount(TextView badge, int change) {
        // The text is parsed only while the badge is visible, and a hidden badge counts as 0, so
        // setCount must be given digit strings. Examples: 09 plus 1 gives 10, shown as 10; 01
        // minus 1 gives 0, which hides the badge; a hidden badge plus 1 shows 01.
        int count = (badge.getVisibility() == View.VISIBLE ? Integer.parseInt(badge.getText().toString()) : 0) + change;
        if (count > 0)
            setCount(badge, count > 9 ? String.valueOf(count) : "0" + count);
        else
            badge.setVisibility(View.GONE);
    }

    /**
     * remove returns false when the id is absent, and only then is it added, so a second call with
     * the same id takes it out again; as long as only toggle changes a list, each id appears in it
     * at most once.
     */
    private static void toggle(List<String> ids, String id) {
        if (!ids.remove(id))
            ids.add(id);
    }
}
