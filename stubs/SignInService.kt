// A stand-in for the sign-in service, which is not part of this app: it opens a new session and
// returns its id, a random one each time.
package com.obnerex.community.signin

import java.util.UUID

class SignInService {
    suspend fun newSession(): String = UUID.randomUUID().toString()
}
