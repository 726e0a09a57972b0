/*
 * Stand-in for Google Play Services' Plus entry points: the person is made from the client's
 * signed-in account (its name, an id derived from it, an image URL holding "sz=50").
 */
package com.google.android.gms.plus;

import android.accounts.Account;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Scope;

import java.nio.charset.StandardCharsets;
import java.util.UUID;

public final class Plus {

    public static final Api API = new Api("plus");
    public static final Scope SCOPE_PLUS_LOGIN = new Scope("https://www.googleapis.com/auth/plus.login");
    public static final Scope SCOPE_PLUS_PROFILE = new Scope("https://www.googleapis.com/auth/plus.me");
    public static final PeopleApi PeopleApi = new PeopleApi();
    public static final AccountApi AccountApi = new AccountApi();

    private Plus() {
    }

    public static final class PeopleApi {
        /**
         * personId is ignored. The result always holds the signed-in account's person, or no
         * person without one.
         */
        public PendingResult<People.LoadPeopleResult> load(GoogleApiClient client, String personId) {
            Account account = client.getAccount();
            People.Person person = null;
            if (account != null) {
                String id = String.valueOf(Math.abs(UUID.nameUUIDFromBytes(
                        account.name.getBytes(StandardCharsets.UTF_8)).getMostSignificantBits()));
                person = new People.Person(id, account.name,
                        "https://plus.google.invalid/" + id + "/photo.jpg?sz=50");
            }
            return new PendingResult<People.LoadPeopleResult>(new People.LoadPeopleResult(person));
        }
    }

    public static final class AccountApi {
        /**
         * Revokes at once for every client; the Play Services version returns a PendingResult.
         */
        public void revokeAccessAndDisconnect(GoogleApiClient client) {
            GoogleApiClient.setAccessRevoked(true);
            client.disconnect();
        }
    }
}
