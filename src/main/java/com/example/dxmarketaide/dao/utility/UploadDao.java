package com.example.dxmarketaide.dao.utility;

import android.content.Context;

import com.example.dxmarketaide.dao.beandao.Upload;
import com.example.dxmarketaide.dao.operation.DatabaseHelper;
import com.j256.ormlite.dao.Dao;

import java.sql.SQLException;

/**
 * Upload rows are keyed by the dialed TaskDetail's id: queryByTask(id), deleteAll(id) and
 * upload.getId() all name the same row.
 */
public class UploadDao {
    private Dao<Upload, Integer> dao;

    public UploadDao(Context context) {
        try {
            dao = DatabaseHelper.getInstance(context).getDao(Upload.class);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * Creates the row, or replaces the one left for that number by an earlier dial.
     */
    public void insert(Upload upload) {
        try {
            dao.createOrUpdate(upload);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    public Upload queryByTask(int id) {
        try {
            return dao.queryForId(id);
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return null;
    }

    public void updateTaskAll(Upload upload) {
        try {
            dao.update(upload);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    public void deleteAll(int id) {
        try {
            dao.deleteById(id);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }
}
