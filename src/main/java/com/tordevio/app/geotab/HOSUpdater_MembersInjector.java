/*
 * Generated Dagger members injector for HOSUpdater: it writes the injected detector and the
 * OpenCabManager field. injectMembers rejects a null instance, then fills the two fields in order,
 * calling each Provider once. The static methods fill one field each.
 */
package com.tordevio.app.geotab;

import com.tordevio.app.inmotion.InMotionDetector;
import com.tordevio.app.opencab.OpenCabManager;

import dagger.MembersInjector;

import java.util.Objects;

import javax.inject.Provider;

public final class HOSUpdater_MembersInjector implements MembersInjector<HOSUpdater> {
  private final Provider<InMotionDetector> mInMotionDetectorProvider;

  private final Provider<OpenCabManager> mOpenCabManagerProvider;

  public HOSUpdater_MembersInjector(
      Provider<InMotionDetector> mInMotionDetectorProvider,
      Provider<OpenCabManager> mOpenCabManagerProvider) {
    this.mInMotionDetectorProvider = mInMotionDetectorProvider;
    this.mOpenCabManagerProvider = mOpenCabManagerProvider;
  }

  public static MembersInjector<HOSUpdater> create(
      Provider<InMotionDetector> mInMotionDetectorProvider,
      Provider<OpenCabManager> mOpenCabManagerProvider) {
    // Same as the constructor; the Dagger component creates the injector this way.
    return new HOSUpdater_MembersInjector(mInMotionDetectorProvider, mOpenCabManagerProvider);
  }

  @Override
  public void injectMembers(HOSUpdater instance) {
    // A null target throws before any Provider is called.
    Objects.requireNonNull(instance, "Cannot inject members into a null reference");
    injectMInMotionDetector(instance, mInMotionDetectorProvider);
    injectMOpenCabManager(instance, mOpenCabManagerProvider);
  }

  public static void injectMInMotionDetector(
      HOSUpdater instance, Provider<InMotionDetector> mInMotionDetectorProvider) {
    // Each call takes a new value from the Provider; whether that is a shared instance depends on
    // its binding.
    instance.mInMotionDetector = mInMotionDetectorProvider.get();
  }

  public static void injectMOpenCabManager(
      HOSUpdater instance, Provider<OpenCabManager> mOpenCabManagerProvider) {
    instance.mOpenCabManager = mOpenCabManagerProvider.get();
  }
}
