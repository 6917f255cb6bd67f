package epic.mychart.android.library.customactivities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import epic.mychart.android.library.R;

/**
 * Base of the library's screens: the title (the manifest label unless set) in the bar, and the
 * lines the intent carries as text.
 */
public class MyChartActivity extends AppCompatActivity {
    private static final String EXTRA_LINES = "MyChartActivity#EXTRA_LINES";

    /**
     * An intent for the screen that shows the given lines; null lines are left out.
     */
    protected static Intent makeIntent(Context context, Class<? extends MyChartActivity> screen, String... lines) {
        return new Intent(context, screen).putExtra(EXTRA_LINES, lines);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String[] lines = getIntent().getStringArrayExtra(EXTRA_LINES);
        if (lines != null) {
            showText(lines);
        }
    }

    protected void showText(String... lines) {
        setContentView(R.layout.wp_screen_text);
        ((TextView) findViewById(R.id.wp_screen_text)).setText(joinLines(lines));
    }

    /**
     * The text view of a library fragment, showing the given lines.
     */
    public static View inflateText(LayoutInflater inflater, @Nullable ViewGroup container, String... lines) {
        TextView view = (TextView) inflater.inflate(R.layout.wp_screen_text, container, false);
        view.setText(joinLines(lines));
        return view;
    }

    private static String joinLines(String... lines) {
        List<String> shown = new ArrayList<>(Arrays.asList(lines));
        shown.removeIf(TextUtils::isEmpty);
        return TextUtils.join("\n", shown);
    }
}
