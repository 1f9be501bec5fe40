/*
 * Shows the about screen. onCreateView inflates the layout, sets the title on the embedded
 * navigation bar (and on the host activity's bar for non-tablet top-bar activities), and fills the
 * team holder with one TeamMemberView per enum value when a boolean resource allows it. onStart
 * then writes a build-info line into a text view and wires up to six document buttons, each of
 * which pushes a TextFragment showing a raw resource. Every view lookup reads from mainLayout
 * after the superclass's onCreateView call, so onStart depends on onCreateView having run first.
 */
package com.sydetec.android.modules.profile;

import android.content.pm.ApplicationInfo;
import android.os.Bundle;
import android.text.format.DateFormat;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sydetec.android.components.fragment.TopBarFragment;
import com.sydetec.android.components.navigationbar.TopNavigationBar;
import com.sydetec.android.modules.R;
import com.sydetec.android.modules.tools.activity.SydetecTopBarActivity;
import com.sydetec.android.modules.tools.fragment.TextFragment;
import com.sydetec.android.sdk.Sydetec;
import com.sydetec.android.sdk.analytics.base.Analytics;
import com.sydetec.android.utils.AnalyticsTools;

import java.util.Date;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public class AboutFragment extends TopBarFragment {

    private static final String TAG = AboutFragment.class.getSimpleName();

    /**
     * Both stay null until used. buildInfoStr is computed once and reused on later starts; if
     * computing it fails, it stays null and is tried again on the next onStart.
     */
    private TextView buildInfo = null;
    private String buildInfoStr = null;
    private TopNavigationBar topNavigationBar;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, R.layout.fragment_settings_about);

        topNavigationBar = (TopNavigationBar)mainLayout.findViewById(R.id.sydetec_top_navigation_bar);
        topNavigationBar.setTitle(getResources().getString(R.string.settings_about_title));

        // On phones the title also goes into the host activity's top bar. On tablets, as
        // AnalyticsTools.isTablet reports them, only the fragment's own bar gets it.
        if(activity instanceof SydetecTopBarActivity && !AnalyticsTools.isTablet(activity)){
            ((SydetecTopBarActivity) activity).topBarNavigation.setTitle(getResources().getString(R.string.settings_about_title));
        }

        buildInfo = (TextView) mainLayout.findViewById(R.id.settings_build_info);

        LinearLayout teamMembers = (LinearLayout) mainLayout.findViewById(R.id.team_member_holder);
        // This resource flag decides whether the team section appears. When it is false, the
        // holder is set to GONE, so it takes no layout space.
        boolean isVisible = getResources().getBoolean(R.bool.kw_show_sydetec_team_in_about);
        if(isVisible){
            TeamMemberView.TeamMember[] members = TeamMemberView.TeamMember.values();

            for (int i = 0; i < members.length; i++) {
                TeamMemberView memberView = new TeamMemberView(activity);
                memberView.setTeamMember(members[i]);
                // Every row except the last gets a separator. For example, with 3 members, indices
                // 0 and 1 show it and index 2 does not; with a single member, none is shown.
                memberView.showSeparator(i != members.length -1);
                teamMembers.addView(memberView);
            }
        }else{
            teamMembers.setVisibility(View.GONE);
        }

        return mainLayout;
    }

    @Override
    public void onStart() {
        super.onStart();
        setBuildInfo();

        // Each button sits in its own try, so a NoSuchFieldError from resolving one of its R
        // fields skips only that button and the rest are still wired.
        try {
            setupButton(R.id.settings_terms_button, R.string.settings_about_terms, R.raw.terms_of_service);
        } catch (NoSuchFieldError E) {
        }

        try {
            setupButton(R.id.settings_use_policy_button, R.string.settings_about_use_policy, R.raw.acceptable_use);
        } catch (NoSuchFieldError E) {
        }

        try {
            setupButton(R.id.settings_copyright_button, R.string.settings_about_copyright, R.raw.copyright);
        } catch (NoSuchFieldError E) {
        }

        try {
            setupButton(R.id.settings_privacy_button, R.string.settings_about_privacy, R.raw.privacy);
        } catch (NoSuchFieldError E) {
        }

        try {
            setupButton(R.id.settings_rewards_button, R.string.settings_about_rewards, R.raw.rewards);
        } catch (NoSuchFieldError E) {
        }

        try {
            setupButton(R.id.settings_licenses_button, R.string.settings_about_licenses, R.raw.licenses);
        } catch (NoSuchFieldError E) {
        }

        Analytics.getInstance().logPageView("/settings/about", null);
    }

    /**
     * Looks the button up by id and silently does nothing if the layout lacks it. On click, it
     * builds a TextFragment whose arguments hold the raw body resource id and the title resolved
     * to text at click time, then pushes it onto the dialog fragment's stack.
     */
    private void setupButton(int buttonRes, final int title, final int res){
        Button button = (Button) mainLayout.findViewById(buttonRes);
        if (button != null) {
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    TextFragment textFragment = new TextFragment();
                    Bundle extras = new Bundle();
                    extras.putInt(TextFragment.INTENT_BODY_TEXT_RES_ID_KEY, res);
                    extras.putString(TextFragment.INTENT_TITLE_TEXT_RES_ID_KEY, getString(title));
                    textFragment.setArguments(extras);
                    getSydetecDialogFragment().pushFragment(textFragment);
                }
            });
        }
    }

    /**
     * Builds text of the form v<versionName> - <date> - <environment description>, then a newline
     * and the app name. The date is the classes.dex entry's timestamp, formatted with the device's
     * locale date format.
     */
    private void setBuildInfo() {
        // Build date is taken from the classes.dex entry of the installed APK
        if (buildInfoStr == null) {
            try {
                ApplicationInfo ai = activity.getPackageManager().getApplicationInfo(activity.getPackageName(), 0);
                ZipFile zf = new ZipFile(ai.sourceDir);
                ZipEntry ze = zf.getEntry("classes.dex");
                // If the APK has no classes.dex, ze is null and the resulting NullPointerException
                // lands in the catch below. Any failure there is logged and leaves buildInfoStr
                // null.
                String date = android.text.format.DateFormat.getDateFormat(getActivity()).format(new Date(ze.getTime()));
                String env = Sydetec.getSharedInstance().getEnvironment().getDescription();
                buildInfoStr = "v"
                        + activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0).versionName
                        + " - "
                        + date
                        + " - "
                        + env
                        + "\n"
                        + getResources().getString(R.string.app_name);

            } catch (Exception e) {
                Log.e(TAG, "Unable to retrieve build date", e);
            }
        }

        // Runs whether or not the string was built, so after a failure the view is still made
        // visible and given the null text.
        if (buildInfo != null) {
            buildInfo.setVisibility(View.VISIBLE);
            buildInfo.setText(buildInfoStr);
        }
    }
}
