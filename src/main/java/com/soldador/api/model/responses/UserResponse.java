/*
 * Response wrapper whose payload holds a LocalUserRealm. The outer getter unwraps it after
 * checking that the payload exists.
 */
package com.soldador.api.model.responses;

import com.soldador.api.model.base.BaseData;
import com.soldador.api.model.base.BaseResponse;
import com.soldador.datastore.users.LocalUserRealm;

public class UserResponse extends BaseResponse<UserResponse.UserData> {

    /**
     * Named getUserRealm although it reads the payload's getUser. It returns null when there is no
     * payload or no user.
     */
    public LocalUserRealm getUserRealm() {
        if (getData() != null) {
            return getData().getUser();
        }
        return null;
    }

    /**
     * Non-static inner class, so it needs an enclosing UserResponse to be created.
     */
    public class UserData extends BaseData {

        private LocalUserRealm user;

        public LocalUserRealm getUser() {
            return user;
        }

        public void setUser(LocalUserRealm user) {
            this.user = user;
        }

    }

}
