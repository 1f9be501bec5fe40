package com.sydetec.android.sdk.internal.client.merger;

import android.os.AsyncTask;
import android.util.Log;

import com.sydetec.android.sdk.Sydetec;
import com.sydetec.android.sdk.client.base.ClientCallback;
import com.sydetec.android.sdk.client.base.ClientError;
import com.sydetec.android.sdk.internal.client.mapper.MapperResult;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.DaoException;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.query.Query;
import de.greenrobot.dao.query.QueryBuilder;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

/**
 * This is the DB merging engine. The call flow is as follows: execute that task with a list of MapperResult-s. The merging will then recursively
 * traverse those objects, merging their data into a local DB as it goes.
 * This is done at an object per se level and in passing it also resolves the relationships.
 */
public class MergerTask extends AsyncTask<List<MapperResult>, Void, List<Object>> {

    /**
     * Tag for the debug and error log lines written while merging.
     */
    private static final String TAG = MergerTask.class.getSimpleName();

    private final ClientCallback<List<Object>> resultListener;

    public MergerTask(ClientCallback<List<Object>> resultListener) {
        this.resultListener = resultListener;
    }

    /**
     * Runs on a background thread. Null or missing input gives null, which onPostExecute reports
     * as an error. An empty list gives an empty result, which is a success.
     */
    @Override
    protected List<Object> doInBackground(final List<MapperResult>... params) {
        if (params == null || params.length == 0 || params[0] == null) {
            return null;
        }
        final List<MapperResult> objects = params[0];
        final List<Object> list = new ArrayList<Object>(objects.size());
        if (objects.size() == 0) {      //no objects to merge/trivially resolved
            return list;
        }
        // All merges run inside one DAO session transaction. The first MapperResult that fails to
        // merge aborts the transaction, so nothing from the batch is kept and the caller gets null
        // rather than a partial result.
        try {
        Sydetec.getSharedInstance().getDaoSession().runInTx(new Runnable() {
            @Override
            public void run() {
                for (MapperResult object : objects) {
                    Object res = mergeMapperResult(object);
                    if (res == null) {
                        throw new DaoException("Merge failed for " + object.entity.getSimpleName());
                    } else {
                        list.add(res);
                    }
                }
            }
        });
        } catch (DaoException e) {
            e.printStackTrace();
            return null;
        }
        return list;
    }

    /**
     * Performs one by one merge of all fields in MapperResult bookkeeping relationships as they are assigned.
     *
     * @param object the mapper result
     * @return the merged result as an object, or null if merging failed
     */
    Object mergeMapperResult(MapperResult object) {
        // The existing row is looked up by primary key, so merging the same key twice updates that
        // row instead of adding a second one.
        AbstractDao dao = Sydetec.getSharedInstance().getDaoSession().getDao(object.entity);
        QueryBuilder<?> queryBuilder = dao.queryBuilder().where(dao.getPkProperty().eq(object.key));
        Query<?> query = queryBuilder.build();

        Object dbObject = query.forCurrentThread().unique();
        if (dbObject == null) { //then create the db object for this entity
            try {
                // A new entity needs a public no-arg constructor; without one the merge fails with
                // null.
                dbObject = object.entity.newInstance();
            } catch (InstantiationException e) {
                e.printStackTrace();
                return null;
            } catch (IllegalAccessException e) {
                e.printStackTrace();
                return null;
            }
        }

        for (Property prop : object.fields.keySet()) {
            try {
                Object value = object.fields.get(prop);
                if (value != null) {
                    // The setter name comes from the property name, e.g. "title" gives "setTitle".
                    String setterName = "set" + Character.toUpperCase(prop.name.charAt(0)) + prop.name.substring(1);
                    // getMethod matches the value's runtime class exactly, so an Integer value
                    // needs setX(Integer), not setX(int). Null values are skipped, so the column
                    // keeps what the row already held.
                    object.entity.getMethod(setterName, value.getClass()).invoke(dbObject, value);
                } else {
                    Log.d(TAG, "value was null for " + prop.name + " on " + object.entity.getSimpleName());
                }
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
                return null;
            } catch (IllegalAccessException e) {
                e.printStackTrace();
                return null;
            } catch (NoSuchMethodException e) {
                String setterName = "set" + Character.toUpperCase(prop.name.charAt(0)) + prop.name.substring(1);
                Object value = object.fields.get(prop);
                if (value != null) {
                    Log.e(TAG, "Setting name: " + object.entity.getSimpleName() + "." + setterName + "(" + value.getClass().getSimpleName() + ")");
                }

                e.printStackTrace();
                return null;
            } catch (InvocationTargetException e) {
                e.printStackTrace();
                return null;
            }
        }
        // The child object is merged first. The parent then stores only the child's key, through a
        // setter that takes a String.
        for (Property prop : object.toOneRelationships.keySet()) {
            try {
                Object objRef = mergeMapperResult(object.toOneRelationships.get(prop));
                if (objRef == null) {
                    Log.d(TAG, "objRef was null for " + prop.name + " on " + object.entity.getSimpleName());
                    return null;
                }
                String identifier = object.toOneRelationships.get(prop).key;
                String setterName = "set" + Character.toUpperCase(prop.name.charAt(0)) + prop.name.substring(1);
                object.entity.getMethod(setterName, String.class).invoke(dbObject, identifier);
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
                return null;
            } catch (IllegalAccessException e) {
                e.printStackTrace();
                return null;
            } catch (NoSuchMethodException e) {
                e.printStackTrace();
                return null;
            } catch (InvocationTargetException e) {
                e.printStackTrace();
                return null;
            }
        }
        // The property belongs to the child entity. Each child gets the parent's key through that
        // setter and is written again with update.
        for (Property prop : object.oneToManyRelationships.keySet()) {
            List<MapperResult> links = object.oneToManyRelationships.get(prop);

            //try to obtain the property for the relationship on the entity
            String setterName = "set" + Character.toUpperCase(prop.name.charAt(0)) + prop.name.substring(1);
            List<Object> list = null;
            if (!links.isEmpty()) {
                //we can only estimate the name of the property based on a link object which is potentially never created - so this can fail
                String methodGetListName = "get" + links.get(0).entity.getSimpleName() + "List";
                try {
                    Method methodGetList = object.entity.getMethod(methodGetListName);
                    list = (List) methodGetList.invoke(dbObject);
                } catch (NoSuchMethodException | IllegalArgumentException | IllegalAccessException | InvocationTargetException | DaoException e) {
                    //the list could not be obtained
                    //list will remain null
                }
            }
            for (MapperResult link : links) {
                try {
                    Object objRef = mergeMapperResult(link);
                    if (objRef == null) {
                        Log.d(TAG, "one of the objRefs was null for " + prop.name + " on " + object.entity.getSimpleName());
                        return null;
                    }
                    // The cached relation list is updated so the parent shows the child without a
                    // new query, and contains() keeps the same child from being added twice.
                    if (list != null && !list.contains(objRef)) {       //if we have the property from the entity, we update that list
                        list.add(objRef);
                    }
                    link.entity.getMethod(setterName, String.class).invoke(objRef, object.key);
                    Sydetec.getSharedInstance().getDaoSession().update(objRef);
                } catch (IllegalArgumentException e) {
                    e.printStackTrace();
                    return null;
                } catch (IllegalAccessException e) {
                    e.printStackTrace();
                    return null;
                } catch (NoSuchMethodException e) {
                    e.printStackTrace();
                    return null;
                } catch (InvocationTargetException e) {
                    e.printStackTrace();
                    return null;
                }
            }
        }
        // The parent is written last, after every field and relationship has been applied, with
        // insertOrReplace covering both new and existing rows.
        Sydetec.getSharedInstance().getDaoSession().insertOrReplace(dbObject);
        return dbObject;
    }

    /**
     * Runs on the main thread. A null listener drops the result, and a null result becomes onError
     * with an empty ClientError.
     */
    @Override
    protected void onPostExecute(List<Object> resultObjects) {
        if (resultListener == null) {
            return;
        }
        if (resultObjects != null) {
            resultListener.onSuccess(resultObjects);
        } else {
            resultListener.onError(new ClientError());
        }
    }
}
