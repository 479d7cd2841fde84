/*
 * Gathers the fields of a user request as key/value pairs in a DataStoreParam, using chained
 * setters. UserDataStore reads ID back to pick the user, and doModify sends the whole set as JSON.
 */
package com.soldador.datastore.users;

import com.google.gson.JsonArray;
import com.google.gson.JsonPrimitive;
import com.soldador.support.datastore.DataStoreParam;

import java.util.List;

public class UserOperationParam extends DataStoreParam {

    public static final class ParamKeys {
        public static final String ID = "id",
                CATEGORY_IDS = "category_ids",
                BIRTH_YEAR = "birth_year",
                GENDER = "gender",
                NAME = "name";
    }

    public UserOperationParam() {
        super(9);
    }

    public UserOperationParam setId(int id) {
        put(ParamKeys.ID, id);
        return this;
    }
    /**
     * -1 stands for no id, and doModify rejects that value.
     */
    public int getId() {
        return contains(ParamKeys.ID) ? getInt(ParamKeys.ID) : -1;
    }

    /**
     * Each id becomes a JSON number; a null list would throw here, which modifyLocalUserAsync
     * avoids by checking first.
     */
    public UserOperationParam setCategoryIds(List<Integer> categoryIds) {
        JsonArray jsonArray = new JsonArray();
        for (Integer categoryId : categoryIds) {
            jsonArray.add(new JsonPrimitive(categoryId));
        }
        put(ParamKeys.CATEGORY_IDS, jsonArray);
        return this;
    }
    public UserOperationParam setBirthYear(int birthYear) {
        put(ParamKeys.BIRTH_YEAR, birthYear);
        return this;
    }

    /**
     * Male is sent as 1 and Female as 2, the codes UserPojo decodes; a null gender puts no key.
     */
    public UserOperationParam setGender(UserPojo.Gender gender) {
        if (gender == UserPojo.Gender.Male) {
            put(ParamKeys.GENDER, 1);
        } else if (gender == UserPojo.Gender.Female){
            put(ParamKeys.GENDER, 2);
        }
        return this;
    }

    public UserOperationParam setName(String name) {
        put(ParamKeys.NAME, name);
        return this;
    }

}
