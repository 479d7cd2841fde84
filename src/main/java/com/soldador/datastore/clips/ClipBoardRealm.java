/*
 * Defines the Realm model of a clipboard: a string primary key id, a name, creation and update
 * timestamps, and a sync state. Defaults of an empty name and -1 for the timestamps and state mark
 * values not yet set. The nested Gson deserializer builds an instance from server JSON and marks
 * it Synched, which isClipboardPersisted counts as persisted.
 */
package com.soldador.datastore.clips;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.soldador.api.retrofit.RestClient;
import com.soldador.database.DataBase;
import com.soldador.datastore.base.SyncedDataObject;

import io.realm.ClipBoardRealmRealmProxyInterface;
import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;
import io.realm.annotations.Required;

import java.lang.reflect.Type;

@SuppressWarnings({"WeakerAccess"})
public class ClipBoardRealm extends RealmObject implements SyncedDataObject, ClipBoardRealmRealmProxyInterface {

	public static class ClipBoardDeserializer implements JsonDeserializer<ClipBoardRealm> {
	    @Override
	    public ClipBoardRealm deserialize(
	    		JsonElement json,
	    		Type typeOfT,
	    		JsonDeserializationContext context
	    ) throws JsonParseException {
	        final ClipBoardRealm clipBoard = RestClient.getUnTypedGson().fromJson(
	        		json.getAsJsonObject(),
	        		ClipBoardRealm.class
	        );

			// Anything parsed from a server response is treated as already in sync.
			clipBoard.setSynchState(DataBase.SynchState.Synched);
	        return clipBoard;
	    }
	}

	// Serves both as the query field name and as the parameter key for the id.
	public static final String ID_FIELD = "id";

	@PrimaryKey @Required
	private String id;
	private String name = "";

	// The -1 default is what updateOfflineObject detects through its createdAt <= 0 check before
	// writing created_at.
	private long createdAt = -1;
	private long updatedAt = -1;

	private int synchState = -1;

	public ClipBoardRealm() {
		super();
	}

	// Accessors go through realmGet$/realmSet$ rather than the fields, so a Realm proxy overriding
	// those methods can serve values from the database.
	@Override
	public String getId() {
		return realmGet$id();
	}

	@Override
	public void setId(String id) {
		realmSet$id(id);
	}

	public String getName() {
		return realmGet$name();
	}

	public void setName(String name) {
		realmSet$name(name);
	}
	
	@Override
	public int getSynchState() {
		return realmGet$synchState();
	}
	@Override
	public void setSynchState(int synchState) {
		realmSet$synchState(synchState);
	}
	
	public long getCreatedAt() {
		return realmGet$createdAt();
	}

	public void setCreatedAt(long createdAt) {
		realmSet$createdAt(createdAt);
	}

	public long getUpdatedAt() {
		return realmGet$updatedAt();
	}

	public void setUpdatedAt(long updatedAt) {
		realmSet$updatedAt(updatedAt);
	}

	@Override
	public long realmGet$createdAt() {
		return createdAt;
	}

	@Override
	public String realmGet$id() {
		return id;
	}

	@Override
	public String realmGet$name() {
		return name;
	}

	@Override
	public int realmGet$synchState() {
		return synchState;
	}

	@Override
	public long realmGet$updatedAt() {
		return updatedAt;
	}

	@Override
	public void realmSet$createdAt(long createdAt) {
		this.createdAt = createdAt;
	}

	@Override
	public void realmSet$id(String id) {
		this.id = id;
	}

	@Override
	public void realmSet$name(String name) {
		this.name = name;
	}

	@Override
	public void realmSet$synchState(int synchState) {
		this.synchState = synchState;
	}

	@Override
	public void realmSet$updatedAt(long updatedAt) {
		this.updatedAt = updatedAt;
	}
}
