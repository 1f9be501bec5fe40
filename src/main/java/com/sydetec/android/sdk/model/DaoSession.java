/*
 * Creates and holds one DAO per entity type for a single session, all working on the database
 * passed in. The constructor runs in three ordered passes: it copies each config from DaoMaster's
 * map and gives the copy its own identity scope, then builds every DAO from its copy and this
 * session, then registers each DAO under its entity class. Entities loaded through these DAOs
 * receive this session, as CustomLobbyItemDao.attachEntity shows, and look up their own DAO
 * through the getters below. clear empties all identity scopes at once, and the DAO fields never
 * change after construction.
 */
package com.sydetec.android.sdk.model;

import android.database.sqlite.SQLiteDatabase;

import java.util.Map;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.AbstractDaoSession;
import de.greenrobot.dao.identityscope.IdentityScopeType;
import de.greenrobot.dao.internal.DaoConfig;

/**
 * {@inheritDoc}
 * 
 * @see de.greenrobot.dao.AbstractDaoSession
 */
public class DaoSession extends AbstractDaoSession {

    /**
     * Per-session copies of the master's configs; they are kept as fields only so that clear can
     * reach their identity scopes later.
     */
    private final DaoConfig achievementDaoConfig;
    private final DaoConfig applicationDaoConfig;
    private final DaoConfig badgeDaoConfig;
    private final DaoConfig badgeTemplateDaoConfig;
    private final DaoConfig customLobbyItemDaoConfig;
    private final DaoConfig eventDaoConfig;
    private final DaoConfig eventMasterDaoConfig;
    private final DaoConfig eventMasterEventDaoConfig;
    private final DaoConfig eventParticipantDaoConfig;
    private final DaoConfig eventPeriodDaoConfig;
    private final DaoConfig eventTagMenuItemDaoConfig;
    private final DaoConfig eventTypeDaoConfig;
    private final DaoConfig eventUserDaoConfig;
    private final DaoConfig gameTemplateApplicationDaoConfig;
    private final DaoConfig leaderboardDaoConfig;
    private final DaoConfig leaderboardTagMenuItemDaoConfig;
    private final DaoConfig leaderboardUserDaoConfig;
    private final DaoConfig lobbyTagMenuItemDaoConfig;
    private final DaoConfig participantDaoConfig;
    private final DaoConfig pollDaoConfig;
    private final DaoConfig pollTemplateDaoConfig;
    private final DaoConfig pollTemplateChoiceDaoConfig;
    private final DaoConfig questionDaoConfig;
    private final DaoConfig questionTemplateDaoConfig;
    private final DaoConfig questionTemplateChoiceDaoConfig;
    private final DaoConfig ratingDaoConfig;
    private final DaoConfig ratingTemplateDaoConfig;
    private final DaoConfig rewardDaoConfig;
    private final DaoConfig triviaDaoConfig;
    private final DaoConfig triviaTemplateDaoConfig;
    private final DaoConfig triviaTemplateChoiceDaoConfig;
    private final DaoConfig trophyDaoConfig;
    private final DaoConfig tweetDaoConfig;
    private final DaoConfig tweetMediaDaoConfig;
    private final DaoConfig userDaoConfig;

    /**
     * Built once in the constructor and final, so each getter returns the same instance for the
     * life of the session.
     */
    private final AchievementDao achievementDao;
    private final ApplicationDao applicationDao;
    private final BadgeDao badgeDao;
    private final BadgeTemplateDao badgeTemplateDao;
    private final CustomLobbyItemDao customLobbyItemDao;
    private final EventDao eventDao;
    private final EventMasterDao eventMasterDao;
    private final EventMasterEventDao eventMasterEventDao;
    private final EventParticipantDao eventParticipantDao;
    private final EventPeriodDao eventPeriodDao;
    private final EventTagMenuItemDao eventTagMenuItemDao;
    private final EventTypeDao eventTypeDao;
    private final EventUserDao eventUserDao;
    private final GameTemplateApplicationDao gameTemplateApplicationDao;
    private final LeaderboardDao leaderboardDao;
    private final LeaderboardTagMenuItemDao leaderboardTagMenuItemDao;
    private final LeaderboardUserDao leaderboardUserDao;
    private final LobbyTagMenuItemDao lobbyTagMenuItemDao;
    private final ParticipantDao participantDao;
    private final PollDao pollDao;
    private final PollTemplateDao pollTemplateDao;
    private final PollTemplateChoiceDao pollTemplateChoiceDao;
    private final QuestionDao questionDao;
    private final QuestionTemplateDao questionTemplateDao;
    private final QuestionTemplateChoiceDao questionTemplateChoiceDao;
    private final RatingDao ratingDao;
    private final RatingTemplateDao ratingTemplateDao;
    private final RewardDao rewardDao;
    private final TriviaDao triviaDao;
    private final TriviaTemplateDao triviaTemplateDao;
    private final TriviaTemplateChoiceDao triviaTemplateChoiceDao;
    private final TrophyDao trophyDao;
    private final TweetDao tweetDao;
    private final TweetMediaDao tweetMediaDao;
    private final UserDao userDao;

    /**
     * Expects daoConfigMap to hold an entry for each of the 35 DAO classes, as DaoMaster registers
     * them, and applies type to every config alike.
     */
    public DaoSession(SQLiteDatabase db, IdentityScopeType type, Map<Class<? extends AbstractDao<?, ?>>, DaoConfig>
            daoConfigMap) {
        // Passes the database to the base session; every DAO built below works through the same
        // connection, so work done through different DAOs shares its transactions.
        super(db);

        // Cloning gives this session its own DaoConfig, so the identity scope set up on the next
        // line is not placed on the map's config, which every session created by the same
        // DaoMaster shares.
        achievementDaoConfig = daoConfigMap.get(AchievementDao.class).clone();
        // Depending on type, this attaches a fresh entity cache to the copied config or none at
        // all; each DAO built below uses whatever the config holds.
        achievementDaoConfig.initIdentityScope(type);

        applicationDaoConfig = daoConfigMap.get(ApplicationDao.class).clone();
        applicationDaoConfig.initIdentityScope(type);

        badgeDaoConfig = daoConfigMap.get(BadgeDao.class).clone();
        badgeDaoConfig.initIdentityScope(type);

        badgeTemplateDaoConfig = daoConfigMap.get(BadgeTemplateDao.class).clone();
        badgeTemplateDaoConfig.initIdentityScope(type);

        // The same clone-then-scope pair repeats for every entity; if the map has no entry for a
        // class, get returns null and the clone throws NullPointerException before any DAO is
        // built.
        customLobbyItemDaoConfig = daoConfigMap.get(CustomLobbyItemDao.class).clone();
        customLobbyItemDaoConfig.initIdentityScope(type);

        eventDaoConfig = daoConfigMap.get(EventDao.class).clone();
        eventDaoConfig.initIdentityScope(type);

        eventMasterDaoConfig = daoConfigMap.get(EventMasterDao.class).clone();
        eventMasterDaoConfig.initIdentityScope(type);

        eventMasterEventDaoConfig = daoConfigMap.get(EventMasterEventDao.class).clone();
        eventMasterEventDaoConfig.initIdentityScope(type);

        eventParticipantDaoConfig = daoConfigMap.get(EventParticipantDao.class).clone();
        eventParticipantDaoConfig.initIdentityScope(type);

        eventPeriodDaoConfig = daoConfigMap.get(EventPeriodDao.class).clone();
        eventPeriodDaoConfig.initIdentityScope(type);

        eventTagMenuItemDaoConfig = daoConfigMap.get(EventTagMenuItemDao.class).clone();
        eventTagMenuItemDaoConfig.initIdentityScope(type);

        eventTypeDaoConfig = daoConfigMap.get(EventTypeDao.class).clone();
        eventTypeDaoConfig.initIdentityScope(type);

        eventUserDaoConfig = daoConfigMap.get(EventUserDao.class).clone();
        eventUserDaoConfig.initIdentityScope(type);

        gameTemplateApplicationDaoConfig = daoConfigMap.get(GameTemplateApplicationDao.class).clone();
        gameTemplateApplicationDaoConfig.initIdentityScope(type);

        leaderboardDaoConfig = daoConfigMap.get(LeaderboardDao.class).clone();
        leaderboardDaoConfig.initIdentityScope(type);

        leaderboardTagMenuItemDaoConfig = daoConfigMap.get(LeaderboardTagMenuItemDao.class).clone();
        leaderboardTagMenuItemDaoConfig.initIdentityScope(type);

        leaderboardUserDaoConfig = daoConfigMap.get(LeaderboardUserDao.class).clone();
        leaderboardUserDaoConfig.initIdentityScope(type);

        lobbyTagMenuItemDaoConfig = daoConfigMap.get(LobbyTagMenuItemDao.class).clone();
        lobbyTagMenuItemDaoConfig.initIdentityScope(type);

        // Each DAO gets its own separate scope, so clearing or caching in one entity type never
        // affects another.
        participantDaoConfig = daoConfigMap.get(ParticipantDao.class).clone();
        participantDaoConfig.initIdentityScope(type);

        pollDaoConfig = daoConfigMap.get(PollDao.class).clone();
        pollDaoConfig.initIdentityScope(type);

        pollTemplateDaoConfig = daoConfigMap.get(PollTemplateDao.class).clone();
        pollTemplateDaoConfig.initIdentityScope(type);

        pollTemplateChoiceDaoConfig = daoConfigMap.get(PollTemplateChoiceDao.class).clone();
        pollTemplateChoiceDaoConfig.initIdentityScope(type);

        questionDaoConfig = daoConfigMap.get(QuestionDao.class).clone();
        questionDaoConfig.initIdentityScope(type);

        questionTemplateDaoConfig = daoConfigMap.get(QuestionTemplateDao.class).clone();
        questionTemplateDaoConfig.initIdentityScope(type);

        questionTemplateChoiceDaoConfig = daoConfigMap.get(QuestionTemplateChoiceDao.class).clone();
        questionTemplateChoiceDaoConfig.initIdentityScope(type);

        ratingDaoConfig = daoConfigMap.get(RatingDao.class).clone();
        ratingDaoConfig.initIdentityScope(type);

        ratingTemplateDaoConfig = daoConfigMap.get(RatingTemplateDao.class).clone();
        ratingTemplateDaoConfig.initIdentityScope(type);

        rewardDaoConfig = daoConfigMap.get(RewardDao.class).clone();
        rewardDaoConfig.initIdentityScope(type);

        triviaDaoConfig = daoConfigMap.get(TriviaDao.class).clone();
        triviaDaoConfig.initIdentityScope(type);

        triviaTemplateDaoConfig = daoConfigMap.get(TriviaTemplateDao.class).clone();
        triviaTemplateDaoConfig.initIdentityScope(type);

        triviaTemplateChoiceDaoConfig = daoConfigMap.get(TriviaTemplateChoiceDao.class).clone();
        triviaTemplateChoiceDaoConfig.initIdentityScope(type);

        trophyDaoConfig = daoConfigMap.get(TrophyDao.class).clone();
        trophyDaoConfig.initIdentityScope(type);

        tweetDaoConfig = daoConfigMap.get(TweetDao.class).clone();
        tweetDaoConfig.initIdentityScope(type);

        tweetMediaDaoConfig = daoConfigMap.get(TweetMediaDao.class).clone();
        tweetMediaDaoConfig.initIdentityScope(type);

        // Every config must be ready before the DAO pass below, because each DAO constructor takes
        // its config and reads the identity scope from it.
        userDaoConfig = daoConfigMap.get(UserDao.class).clone();
        userDaoConfig.initIdentityScope(type);

        // Each DAO receives this session, which it can hand to the entities it attaches; the
        // session is still under construction here, so DAO constructors must not call back into
        // its getters.
        achievementDao = new AchievementDao(achievementDaoConfig, this);
        applicationDao = new ApplicationDao(applicationDaoConfig, this);
        badgeDao = new BadgeDao(badgeDaoConfig, this);
        badgeTemplateDao = new BadgeTemplateDao(badgeTemplateDaoConfig, this);
        // The two-argument constructor keeps this session, so every CustomLobbyItem it attaches
        // gets a non-null session and working delete, update and refresh.
        customLobbyItemDao = new CustomLobbyItemDao(customLobbyItemDaoConfig, this);
        eventDao = new EventDao(eventDaoConfig, this);
        eventMasterDao = new EventMasterDao(eventMasterDaoConfig, this);
        eventMasterEventDao = new EventMasterEventDao(eventMasterEventDaoConfig, this);
        eventParticipantDao = new EventParticipantDao(eventParticipantDaoConfig, this);
        eventPeriodDao = new EventPeriodDao(eventPeriodDaoConfig, this);
        eventTagMenuItemDao = new EventTagMenuItemDao(eventTagMenuItemDaoConfig, this);
        eventTypeDao = new EventTypeDao(eventTypeDaoConfig, this);
        eventUserDao = new EventUserDao(eventUserDaoConfig, this);
        gameTemplateApplicationDao = new GameTemplateApplicationDao(gameTemplateApplicationDaoConfig, this);
        leaderboardDao = new LeaderboardDao(leaderboardDaoConfig, this);
        leaderboardTagMenuItemDao = new LeaderboardTagMenuItemDao(leaderboardTagMenuItemDaoConfig, this);
        leaderboardUserDao = new LeaderboardUserDao(leaderboardUserDaoConfig, this);
        lobbyTagMenuItemDao = new LobbyTagMenuItemDao(lobbyTagMenuItemDaoConfig, this);
        participantDao = new ParticipantDao(participantDaoConfig, this);
        pollDao = new PollDao(pollDaoConfig, this);
        pollTemplateDao = new PollTemplateDao(pollTemplateDaoConfig, this);
        pollTemplateChoiceDao = new PollTemplateChoiceDao(pollTemplateChoiceDaoConfig, this);
        questionDao = new QuestionDao(questionDaoConfig, this);
        questionTemplateDao = new QuestionTemplateDao(questionTemplateDaoConfig, this);
        questionTemplateChoiceDao = new QuestionTemplateChoiceDao(questionTemplateChoiceDaoConfig, this);
        ratingDao = new RatingDao(ratingDaoConfig, this);
        ratingTemplateDao = new RatingTemplateDao(ratingTemplateDaoConfig, this);
        rewardDao = new RewardDao(rewardDaoConfig, this);
        triviaDao = new TriviaDao(triviaDaoConfig, this);
        triviaTemplateDao = new TriviaTemplateDao(triviaTemplateDaoConfig, this);
        triviaTemplateChoiceDao = new TriviaTemplateChoiceDao(triviaTemplateChoiceDaoConfig, this);
        trophyDao = new TrophyDao(trophyDaoConfig, this);
        tweetDao = new TweetDao(tweetDaoConfig, this);
        tweetMediaDao = new TweetMediaDao(tweetMediaDaoConfig, this);
        userDao = new UserDao(userDaoConfig, this);

        // Registration maps each entity class to its DAO so that the base session's generic
        // per-entity calls can find the right DAO from an object's class.
        registerDao(Achievement.class, achievementDao);
        registerDao(Application.class, applicationDao);
        registerDao(Badge.class, badgeDao);
        registerDao(BadgeTemplate.class, badgeTemplateDao);
        // Lookup is by exact class, so CustomLobbyItem objects reach customLobbyItemDao; an entity
        // class never registered here cannot be handled by the session's generic calls.
        registerDao(CustomLobbyItem.class, customLobbyItemDao);
        registerDao(Event.class, eventDao);
        registerDao(EventMaster.class, eventMasterDao);
        registerDao(EventMasterEvent.class, eventMasterEventDao);
        registerDao(EventParticipant.class, eventParticipantDao);
        registerDao(EventPeriod.class, eventPeriodDao);
        registerDao(EventTagMenuItem.class, eventTagMenuItemDao);
        registerDao(EventType.class, eventTypeDao);
        registerDao(EventUser.class, eventUserDao);
        registerDao(GameTemplateApplication.class, gameTemplateApplicationDao);
        registerDao(Leaderboard.class, leaderboardDao);
        registerDao(LeaderboardTagMenuItem.class, leaderboardTagMenuItemDao);
        registerDao(LeaderboardUser.class, leaderboardUserDao);
        registerDao(LobbyTagMenuItem.class, lobbyTagMenuItemDao);
        registerDao(Participant.class, participantDao);
        registerDao(Poll.class, pollDao);
        registerDao(PollTemplate.class, pollTemplateDao);
        registerDao(PollTemplateChoice.class, pollTemplateChoiceDao);
        registerDao(Question.class, questionDao);
        registerDao(QuestionTemplate.class, questionTemplateDao);
        registerDao(QuestionTemplateChoice.class, questionTemplateChoiceDao);
        registerDao(Rating.class, ratingDao);
        registerDao(RatingTemplate.class, ratingTemplateDao);
        registerDao(Reward.class, rewardDao);
        registerDao(Trivia.class, triviaDao);
        registerDao(TriviaTemplate.class, triviaTemplateDao);
        registerDao(TriviaTemplateChoice.class, triviaTemplateChoiceDao);
        registerDao(Trophy.class, trophyDao);
        registerDao(Tweet.class, tweetDao);
        registerDao(TweetMedia.class, tweetMediaDao);
        // Last registration; all 35 DAOs exist before any is registered, so the map is complete
        // once the constructor returns.
        registerDao(User.class, userDao);
    }
    
    /**
     * Drops cached instances from every identity scope without touching stored rows. Objects
     * already held by callers stay attached, but the next load of the same key returns a new
     * instance. Each scope is dereferenced without a null check, so this expects a session whose
     * type creates scopes, such as the default IdentityScopeType.Session.
     */
    public void clear() {
        achievementDaoConfig.getIdentityScope().clear();
        applicationDaoConfig.getIdentityScope().clear();
        badgeDaoConfig.getIdentityScope().clear();
        badgeTemplateDaoConfig.getIdentityScope().clear();
        // After this, a CustomLobbyItem loaded again by identifier is a different object from the
        // one loaded before, even with identical field values.
        customLobbyItemDaoConfig.getIdentityScope().clear();
        eventDaoConfig.getIdentityScope().clear();
        eventMasterDaoConfig.getIdentityScope().clear();
        eventMasterEventDaoConfig.getIdentityScope().clear();
        eventParticipantDaoConfig.getIdentityScope().clear();
        eventPeriodDaoConfig.getIdentityScope().clear();
        eventTagMenuItemDaoConfig.getIdentityScope().clear();
        eventTypeDaoConfig.getIdentityScope().clear();
        eventUserDaoConfig.getIdentityScope().clear();
        gameTemplateApplicationDaoConfig.getIdentityScope().clear();
        leaderboardDaoConfig.getIdentityScope().clear();
        leaderboardTagMenuItemDaoConfig.getIdentityScope().clear();
        leaderboardUserDaoConfig.getIdentityScope().clear();
        lobbyTagMenuItemDaoConfig.getIdentityScope().clear();
        participantDaoConfig.getIdentityScope().clear();
        pollDaoConfig.getIdentityScope().clear();
        pollTemplateDaoConfig.getIdentityScope().clear();
        pollTemplateChoiceDaoConfig.getIdentityScope().clear();
        questionDaoConfig.getIdentityScope().clear();
        questionTemplateDaoConfig.getIdentityScope().clear();
        questionTemplateChoiceDaoConfig.getIdentityScope().clear();
        ratingDaoConfig.getIdentityScope().clear();
        ratingTemplateDaoConfig.getIdentityScope().clear();
        rewardDaoConfig.getIdentityScope().clear();
        triviaDaoConfig.getIdentityScope().clear();
        triviaTemplateDaoConfig.getIdentityScope().clear();
        triviaTemplateChoiceDaoConfig.getIdentityScope().clear();
        trophyDaoConfig.getIdentityScope().clear();
        tweetDaoConfig.getIdentityScope().clear();
        tweetMediaDaoConfig.getIdentityScope().clear();
        // Order does not matter here because each scope is independent; scopes added for new
        // entities must be listed here too or they keep their cache.
        userDaoConfig.getIdentityScope().clear();
    }

    /**
     * Plain accessors follow; none create objects, so calling them repeatedly is cheap and yields
     * one shared DAO per entity type within this session.
     */
    public AchievementDao getAchievementDao() {
        return achievementDao;
    }

    public ApplicationDao getApplicationDao() {
        return applicationDao;
    }

    public BadgeDao getBadgeDao() {
        return badgeDao;
    }

    public BadgeTemplateDao getBadgeTemplateDao() {
        return badgeTemplateDao;
    }

    /**
     * CustomLobbyItem.__setDaoSession reads this to set its own DAO; the constructor always
     * assigns it, so an attached entity never ends up with a null DAO from a non-null session.
     */
    public CustomLobbyItemDao getCustomLobbyItemDao() {
        return customLobbyItemDao;
    }

    public EventDao getEventDao() {
        return eventDao;
    }

    public EventMasterDao getEventMasterDao() {
        return eventMasterDao;
    }

    public EventMasterEventDao getEventMasterEventDao() {
        return eventMasterEventDao;
    }

    public EventParticipantDao getEventParticipantDao() {
        return eventParticipantDao;
    }

    public EventPeriodDao getEventPeriodDao() {
        return eventPeriodDao;
    }

    public EventTagMenuItemDao getEventTagMenuItemDao() {
        return eventTagMenuItemDao;
    }

    public EventTypeDao getEventTypeDao() {
        return eventTypeDao;
    }

    public EventUserDao getEventUserDao() {
        return eventUserDao;
    }

    public GameTemplateApplicationDao getGameTemplateApplicationDao() {
        return gameTemplateApplicationDao;
    }

    public LeaderboardDao getLeaderboardDao() {
        return leaderboardDao;
    }

    public LeaderboardTagMenuItemDao getLeaderboardTagMenuItemDao() {
        return leaderboardTagMenuItemDao;
    }

    public LeaderboardUserDao getLeaderboardUserDao() {
        return leaderboardUserDao;
    }

    public LobbyTagMenuItemDao getLobbyTagMenuItemDao() {
        return lobbyTagMenuItemDao;
    }

    /**
     * Returns the DAO built with participantDaoConfig, so it shares this session's database and
     * its own identity scope.
     */
    public ParticipantDao getParticipantDao() {
        return participantDao;
    }

    public PollDao getPollDao() {
        return pollDao;
    }

    public PollTemplateDao getPollTemplateDao() {
        return pollTemplateDao;
    }

    public PollTemplateChoiceDao getPollTemplateChoiceDao() {
        return pollTemplateChoiceDao;
    }

    public QuestionDao getQuestionDao() {
        return questionDao;
    }

    public QuestionTemplateDao getQuestionTemplateDao() {
        return questionTemplateDao;
    }

    public QuestionTemplateChoiceDao getQuestionTemplateChoiceDao() {
        return questionTemplateChoiceDao;
    }

    public RatingDao getRatingDao() {
        return ratingDao;
    }

    public RatingTemplateDao getRatingTemplateDao() {
        return ratingTemplateDao;
    }

    public RewardDao getRewardDao() {
        return rewardDao;
    }

    public TriviaDao getTriviaDao() {
        return triviaDao;
    }

    public TriviaTemplateDao getTriviaTemplateDao() {
        return triviaTemplateDao;
    }

    public TriviaTemplateChoiceDao getTriviaTemplateChoiceDao() {
        return triviaTemplateChoiceDao;
    }

    public TrophyDao getTrophyDao() {
        return trophyDao;
    }

    public TweetDao getTweetDao() {
        return tweetDao;
    }

    public TweetMediaDao getTweetMediaDao() {
        return tweetMediaDao;
    }

    /**
     * Last accessor; DAOs obtained from different sessions share the database but not their
     * caches, so the same key can map to different objects across sessions.
     */
    public UserDao getUserDao() {
        return userDao;
    }

}
