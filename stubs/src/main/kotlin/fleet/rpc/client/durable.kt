// Stand-in for Fleet's durable RPC calls: the block runs once, plainly, with no reconnection.
package fleet.rpc.client

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.coroutineScope

suspend fun <T> durable(block: suspend CoroutineScope.() -> T): T = coroutineScope(block)
