/*
 * Builds MatchDetailAdmissionChecker objects for the dependency injection graph from one Provider
 * per repository. On each get call it asks both providers for an instance and passes them to the
 * checker's constructor, match repository first.
 */
package com.brivirio.billiard.feature.match.domain;

import com.brivirio.billiard.core.data.repository.DataRepository;
import com.brivirio.billiard.core.data.repository.MatchRepository;

import dagger.internal.Factory;
import dagger.internal.Provider;

public final class MatchDetailAdmissionChecker_Factory implements Factory<MatchDetailAdmissionChecker> {
  private final Provider<MatchRepository> matchRepositoryProvider;

  private final Provider<DataRepository> dataRepositoryProvider;

  private MatchDetailAdmissionChecker_Factory(
      Provider<MatchRepository> matchRepositoryProvider,
      Provider<DataRepository> dataRepositoryProvider) {
    this.matchRepositoryProvider = matchRepositoryProvider;
    this.dataRepositoryProvider = dataRepositoryProvider;
  }

  @Override
  public MatchDetailAdmissionChecker get() {
    // Resolves both providers anew on every call, so whether two checkers share a repository
    // depends on how each provider is scoped.
    return newInstance(matchRepositoryProvider.get(), dataRepositoryProvider.get());
  }

  public static MatchDetailAdmissionChecker_Factory create(
      Provider<MatchRepository> matchRepositoryProvider,
      Provider<DataRepository> dataRepositoryProvider) {
    return new MatchDetailAdmissionChecker_Factory(matchRepositoryProvider, dataRepositoryProvider);
  }

  /**
   * Static path for callers that already hold both repositories; create followed by get reaches
   * the same constructor.
   */
  public static MatchDetailAdmissionChecker newInstance(MatchRepository matchRepository,
      DataRepository dataRepository) {
    return new MatchDetailAdmissionChecker(matchRepository, dataRepository);
  }
}
