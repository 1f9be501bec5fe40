/*
 * Base class for game templates: subclasses supply the raw fields through the abstract getters,
 * and the concrete methods here turn nullable Boolean and Integer values into plain results, look
 * up choices by id, and decide whether the template applies to the running client. That last check
 * compares the Sydetec shared instance's client id with the identifiers of the applications
 * reached through the template-application list.
 */
package com.sydetec.android.sdk.model;

import com.sydetec.android.sdk.Sydetec;

import java.util.ArrayList;
import java.util.List;

public abstract class AbstractGameTemplate {
	public abstract String getIdentifier();
	public abstract String getEventId();
	public abstract Event getEvent();
	public abstract String getSubtype();
	public abstract String getTitle();
    public abstract String getDescription();
    public abstract String getArtwork();
    public abstract Boolean isCorrectAnswerType();
    public abstract Boolean isUserSelectionType();
    public abstract Boolean getRelativeCountdown();
    public abstract Long getCountdown();
    public abstract Boolean hasPointsCredits();
    public abstract Boolean getNeedsTeam();

	public abstract String getSharingText();

	public String getCongratsText() {
		return "";
	}
	
	/**
	 * Defaults to an empty string, not null, so isValid passes this check and
	 * AbstractGame.getFullTitle keeps it instead of falling back to getTitle, unless a subclass
	 * returns null.
	 */
	public String getQuestionTitle() {
		return "";
	}	
	public boolean isValid() {
		return getQuestionTitle() != null && hasAllFieldsLoaded();
	}
	
    public abstract List<? extends AbstractGameTemplateChoice> getGameTemplateChoiceList();

    public abstract List<GameTemplateApplication> getGameTemplateApplicationList();

    /**
     * A null value from the subclass counts as false, so callers never unbox a null.
     */
    public boolean getRelativeCountdownSafe() {
        Boolean isRelative = getRelativeCountdown();
        return isRelative != null && isRelative;
    }

	/**
	 * Builds a new list holding each link's application in the links' order, so a link with a null
	 * application adds a null entry.
	 */
	public List<Application> getApplicationList() {
		List<GameTemplateApplication> gameTemplateApplicationsList = getGameTemplateApplicationList();
		
		List<Application> applications = new ArrayList<Application>();
		
		for (GameTemplateApplication gameTemplateApplication : gameTemplateApplicationsList) {
			applications.add(gameTemplateApplication.getApplication());
		}
		
		return applications;
	}
	
	/**
	 * An empty list means the template is unrestricted; otherwise the result is true if any linked
	 * application's identifier equals the client id.
	 */
	public boolean isAvailableInCurrentApplication() {
		List<Application> appList = getApplicationList();
		
		//if there are no applications associated with this game, it is available
		if (appList.isEmpty()) {
			return true;
		}
		
		boolean isAvailable = false;
		// The loop does not stop at the first match; every application is still compared.
		for (Application application : appList) {
			if (Sydetec.getSharedInstance().getClientId().equals(application.getIdentifier())) {
				isAvailable = true;
			}
		}        
		return isAvailable;
	}

	public boolean getNeedsTeamSafe() {
        Boolean hasGet = getNeedsTeam();
        return hasGet != null && hasGet;
	}

	/**
	 * A subtype of only whitespace, for example "  ", trims to length 0 and counts as not loaded.
	 */
	public boolean hasAllFieldsLoaded() {
        String subType = getSubtype();
		return subType != null && subType.trim().length() > 0;
	}

    /**
     * A null or blank id returns null without scanning; otherwise the first choice in list order
     * whose identifier equals it is returned, or null if none does.
     */
    public AbstractGameTemplateChoice getChoice(String choiceId) {
        if (choiceId == null || choiceId.trim().length() == 0) {
            return null;
        }

        List<? extends AbstractGameTemplateChoice> availChoices = getGameTemplateChoiceList();

        for (AbstractGameTemplateChoice choice : availChoices) {
            if (choiceId.equals(choice.getIdentifier())) {
                return choice;
            }
        }

        return null;
    }

    /**
     * Defaults to 0; getPointsSafe and getCreditsSafe also map a null from an override to 0.
     */
    public Integer getPoints() {
        return 0;
    }

    public Integer getCredits() {
        return 0;
    }

    public int getPointsSafe() {
        Integer points = getPoints();
        return points == null ? 0 : points;
    }

    public int getCreditsSafe() {
        Integer credits = getCredits();
        return credits == null ? 0 : credits;
    }
}
