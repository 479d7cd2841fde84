/*
 * Exposes an int id, which SoldadorRealm.readRealmId reads from each row to build RealmId handles.
 */
package com.soldador.realm;

public interface GetIdInt {

    int getId();

}
