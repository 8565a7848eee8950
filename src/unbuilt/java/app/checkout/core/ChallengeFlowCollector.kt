/*
 * Runs the 3DS challenge for one transaction through the repository's interactor, sending each
 * result to ChallengeResultCollector.
 */
package app.checkout.core

import android.app.Activity
import com.netcetera.threeds.sdk.api.transaction.Transaction
import kotlinx.coroutines.flow.catch

class ChallengeFlowCollector(
    private val repository: Repository,
    private val activity: Activity,
    private val transaction: Transaction,
    private val challengeParams: ChallengeParams
) {
    /**
     * Requires repository.interactor to be a DefaultThreeDsInteractor, or the cast throws. Placed
     * before collect, catch only sees failures from the challenge flow, not from the collector.
     */
    suspend operator fun invoke() {
        (repository.interactor as DefaultThreeDsInteractor)
            .performChallenge(activity, transaction, challengeParams)
            .catch(ChallengeCatchHandler(repository, transaction))
            .collect(ChallengeResultCollector(repository))
    }
}
