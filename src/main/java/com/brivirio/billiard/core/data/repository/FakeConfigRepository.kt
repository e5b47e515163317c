/*
 * Keeps the snapshot from the last loadConfigs call in a volatile field, so getCurrentConfig
 * returns null until that call runs.
 */
package com.brivirio.billiard.core.data.repository

import com.brivirio.billiard.core.common.AppResult

class FakeConfigRepository : ConfigRepository {
  @Volatile
  private var latestConfig: ClientConfigSnapshot? = null

  override fun getCurrentConfig(): ClientConfigSnapshot? = latestConfig

  override suspend fun loadConfigs(): AppResult<ClientConfigSnapshot> {
    val config = ClientConfigSnapshot()
    latestConfig = config
    return AppResult.Success(config)
  }
}
