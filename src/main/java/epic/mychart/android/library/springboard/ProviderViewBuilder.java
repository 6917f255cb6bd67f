/*
 * Builds a provider's view as inflated text: its name and specialty, through
 * MyChartActivity.inflateText.
 */
package epic.mychart.android.library.springboard;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

import epic.mychart.android.library.customactivities.MyChartActivity;
import epic.mychart.android.library.sharedmodel.Provider;

/**
 * Builds the view of a provider: name and specialty.
 */
public class ProviderViewBuilder {
    private final Context context;
    private final Provider provider;

    /**
     * isCompact and showActions are not stored, so build produces the same view whatever is passed
     * for them.
     */
    public ProviderViewBuilder(Context context, Provider provider, boolean isCompact, boolean showActions) {
        this.context = context;
        this.provider = provider;
    }

    public View build() {
        // The parent is null, so the view is inflated without layout parameters from a container.
        return MyChartActivity.inflateText(LayoutInflater.from(context), null, provider.getName(), provider.getSpecialty());
    }
}
