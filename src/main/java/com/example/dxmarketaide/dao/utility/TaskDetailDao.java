/*
 * ORMLite access to the TaskDetail table through the Dao from the shared DatabaseHelper. The list
 * queries all go through one private helper that selects a task's rows by taskId, optionally
 * narrows them by one more column, and orders them by id. Errors are printed and turn into null or
 * an empty list.
 */
package com.example.dxmarketaide.dao.utility;

import android.content.Context;

import com.example.dxmarketaide.dao.beandao.TaskDetail;
import com.example.dxmarketaide.dao.operation.DatabaseHelper;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.SelectArg;
import com.j256.ormlite.stmt.Where;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public class TaskDetailDao {
    private Dao<TaskDetail, Integer> dao;

    public TaskDetailDao(Context context) {
        try {
            dao = DatabaseHelper.getInstance(context).getDao(TaskDetail.class);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    public void insert(TaskDetail taskDetail) {
        try {
            dao.create(taskDetail);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * The numbers of a task in the order they were added.
     */
    public List<TaskDetail> queryByTask(int taskId) {
        // A null column means only the taskId filter applies.
        return query(taskId, null, null);
    }

    public TaskDetail queryById(int id) {
        try {
            // Returns null both when no row has this id and when the query fails.
            return dao.queryForId(id);
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return null;
    }

    public void updateTaskAll(TaskDetail taskDetail) {
        try {
            // Matches the row by id, so the object must come from an earlier insert or query.
            dao.update(taskDetail);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    public void deleteById(int id) {
        try {
            dao.deleteById(id);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * The numbers of a task not dialed yet (isDial 0).
     */
    public List<TaskDetail> queryIsDialSize(int taskId) {
        return query(taskId, "isDial", 0);
    }

    /**
     * The numbers of a task marked done (gray 是).
     */
    public List<TaskDetail> queryIsGraySize(int taskId) {
        return query(taskId, "gray", "是");
    }

    /**
     * The numbers of a task not marked yet (gray 否).
     */
    public List<TaskDetail> queryNoCalledSize(int taskId) {
        return query(taskId, "gray", "否");
    }

    /**
     * Selects rows of taskId in ascending id order, adding column = value when a column is given;
     * e.g. query(5, "gray", "是") selects rows with taskId 5 and gray "是". SelectArg passes the
     * values as bound parameters instead of writing them into the SQL text.
     */
    private List<TaskDetail> query(int taskId, String column, Object value) {
        List<TaskDetail> list = new ArrayList<>();
        try {
            Where<TaskDetail, Integer> where = dao.queryBuilder().orderBy("id", true)
                    .where().eq("taskId", new SelectArg(taskId));
            if (column != null) {
                where.and().eq(column, new SelectArg(value));
            }
            list = where.query();
        } catch (SQLException e) {
            e.printStackTrace();
        }
        // On failure the empty list is returned, never null, so callers can take its size
        // directly.
        return list;
    }
}
