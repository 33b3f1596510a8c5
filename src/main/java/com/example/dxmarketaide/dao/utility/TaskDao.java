/*
 * ORMLite access to the Task table, using the Dao taken from the shared DatabaseHelper. Each
 * method catches SQLException, prints it and returns null or an empty list, so callers see a
 * failure only as a missing result.
 */
package com.example.dxmarketaide.dao.utility;

import android.content.Context;

import com.example.dxmarketaide.dao.beandao.Task;
import com.example.dxmarketaide.dao.operation.DatabaseHelper;
import com.j256.ormlite.dao.Dao;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public class TaskDao {
    private Dao<Task, Integer> dao;

    public TaskDao(Context context) {
        try {
            dao = DatabaseHelper.getInstance(context).getDao(Task.class);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * Inserts the task and sets its generated id on it.
     */
    public void insert(Task task) {
        try {
            dao.create(task);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns null both when no task has this id and when the query fails.
     */
    public Task queryByTask(int id) {
        try {
            return dao.queryForId(id);
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * ORMLite updates by id, so a Task that was never inserted (id 0) changes no row.
     */
    public void updateTaskAll(Task task) {
        try {
            dao.update(task);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * All tasks, newest first.
     */
    public List<Task> queryAll() {
        List<Task> list = new ArrayList<>();
        try {
            list = dao.queryBuilder().orderBy("id", false).query();
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return list;
    }
}
