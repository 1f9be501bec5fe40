package com.sydetec.android.modules.profile;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sydetec.android.modules.R;

/**
 * Custom view for displaying the information about the members of team, with a
 * simple prettyfication.
 *
 */
public class TeamMemberView extends LinearLayout {

    private TextView name;
    private TextView position;
    private ImageView image;
    private ImageView separator;

    /**
     * Team members to be shown in the application
     */
    public enum TeamMember {
        /**
         * Each constant becomes one row on the About page, in declaration order. All three fields
         * are resource ids.
         */
        CARLOS(R.string.settings_about_carlos, R.drawable.team_avatar_carlos, R.string.settings_about_job_carlos);

        public final int nameRes;
        public final int imageRes;
        public final int positionRes;

        TeamMember(int nameRes, int imageRes, int positionRes) {
            this.nameRes = nameRes;
            this.imageRes = imageRes;
            this.positionRes = positionRes;
        }
    }

    public TeamMemberView(Context context) {
        super(context);
        init();

    }

    public TeamMemberView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    /**
     * Inflates the layout into this view itself, so the lookups below search its children. Both
     * constructors run this.
     */
    private void init() {
        View.inflate(getContext(), R.layout.team_memeber, this);
        name = (TextView) findViewById(R.id.member_name);
        position = (TextView) findViewById(R.id.member_position);
        image = (ImageView) findViewById(R.id.member_avatar);
        separator = (ImageView) findViewById(R.id.member_separator);
    }

    /**
     * Populate this component with information about a team member.
     *
     * @param member
     *            TeamMember for whom information should be shown
     */
    public void setTeamMember(TeamMember member) {
        // A null member leaves the current contents unchanged.
        if (member != null) {
            name.setText(member.nameRes);
            position.setText(member.positionRes);
            image.setImageResource(member.imageRes);
        }
    }

    public void showSeparator(boolean show) {
        // INVISIBLE keeps the separator's space, so the last row keeps the same height as the
        // others; GONE would remove it.
        int i = show ? VISIBLE : INVISIBLE;
        separator.setVisibility(i);
    }

}
