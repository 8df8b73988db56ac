/*
 * Reads and stores Goal rows per profile id through the goal DAO, creating missing rows on demand
 * so the getters do not return null. getGoal finds or creates the goal of one type, getAllGoal
 * calls it for every GoalType, and getCurrentGoal falls back to getGoal with GOAL_TYPE_NONE; each
 * creation goes through saveGoal, which stamps the modification date. Calling the getters can
 * therefore write to the database.
 */
package com.zensavo.bodypartner.legacy.databases.requests;

import android.util.Log;

import com.zensavo.bodypartner.application.BodyPartnerApp;
import com.zensavo.bodypartner.legacy.databases.tables.Goal;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class GoalRequest {
    private static final String TAG = GoalRequest.class.getSimpleName();

    public int saveGoal(Goal goal) {
        if (goal == null) {
            return -1;
        }

        Date currentDate = new Date();

        // The modification date is moved forward to now when missing or in the past; a date later
        // than now is kept as it is.
        if (goal.getModificationDate() == null || goal.getModificationDate().before(currentDate)) {
            goal.setModificationDate(currentDate);
        }

        // Returns the id the goal holds after the insert or update; -1 only for a null goal.
        BodyPartnerApp.Companion.getGoalDao().createOrUpdate(goal);

        return goal.getId();
    }

    public Goal getCurrentGoal(String sebUserId) {
        Goal goal = null;

        // get the current goal
        try {
            // Finds the goal flagged as current for the profile; a query failure is logged and
            // treated like no match.
            goal = BodyPartnerApp.Companion.getGoalDao().queryBuilder().where()
                    .eq("seb_user_id", sebUserId)
                    .and()
                    .eq("is_current_goal", true).queryForFirst();
        } catch (SQLException e) {
            Log.e(TAG, e.getMessage(), e);
        }

        // if this current goal doesn't exist
        // we create a goal with the TYPE_NONE
        // and set as the current goal
        if (goal == null) {
            // getGoal may return an already stored NONE goal, in which case that row is flagged as
            // current and saved again.
            goal = getGoal(sebUserId, Goal.GoalType.GOAL_TYPE_NONE);
            goal.setCurrentGoal(true);

            saveGoal(goal);
        }

        return goal;
    }

    public Goal getGoal(String sebUserId, Goal.GoalType goalType) {
        Goal goal = null;

        try {
            goal = BodyPartnerApp.Companion.getGoalDao().queryBuilder().where().eq("seb_user_id", sebUserId).and().eq("type", goalType.getValue()).queryForFirst();
        } catch (SQLException e) {
            Log.e(TAG, e.getMessage(), e);
        }

        if (goal == null) {
            // A missing goal of the type is created and saved straight away, so the returned goal
            // is backed by a stored row unless the save fails.
            goal = new Goal(goalType, sebUserId);
            saveGoal(goal);
        }

        return goal;
    }

    /**
     * List all the available types of goals
     * for the current profile
     *
     * @return List of goals
     */
    public List<Goal> getAllGoal(String sebUserId) {
        List<Goal> listGoals = new ArrayList<>();

        // One goal per GoalType value, in declaration order, with missing ones created through
        // getGoal.
        Goal.GoalType[] typeAvailables = Goal.GoalType.values();

        for (Goal.GoalType typeAvailable : typeAvailables) {
            listGoals.add(getGoal(sebUserId, typeAvailable));
        }

        return listGoals;
    }


    public boolean deleteGoal(Goal goal) {
        // True only if the DAO reports a removed row.
        return (goal != null && BodyPartnerApp.Companion.getGoalDao().delete(goal) != 0);
    }
}
