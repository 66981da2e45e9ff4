/*
 * Injects CaptureActivity's three dependencies from the providers given at construction. Config
 * and document are fetched from their providers right away. The document page is wrapped with
 * DoubleCheck.lazy, so its provider is called only when the activity first reads it, and that
 * value is returned from then on. The static inject methods set one field each, with the same rule
 * as injectMembers.
 */
package com.tordevio.app.scanning;

import com.tordevio.sdk.scanning.Document;
import com.tordevio.sdk.scanning.DocumentPage;
import com.tordevio.sdk.util.IConfig;

import dagger.MembersInjector;
import dagger.internal.DoubleCheck;

import javax.inject.Provider;

public final class CaptureActivity_MembersInjector implements MembersInjector<CaptureActivity> {
  private final Provider<IConfig> mConfigProvider;

  private final Provider<Document> mDocumentProvider;

  private final Provider<DocumentPage> mDocumentPageProvider;

  public CaptureActivity_MembersInjector(Provider<IConfig> mConfigProvider, Provider<Document> mDocumentProvider, Provider<DocumentPage> mDocumentPageProvider) {  
    this.mConfigProvider = mConfigProvider;
    this.mDocumentProvider = mDocumentProvider;
    this.mDocumentPageProvider = mDocumentPageProvider;
  }

  public static MembersInjector<CaptureActivity> create(Provider<IConfig> mConfigProvider, Provider<Document> mDocumentProvider, Provider<DocumentPage> mDocumentPageProvider) {  
      return new CaptureActivity_MembersInjector(mConfigProvider, mDocumentProvider, mDocumentPageProvider);
  }

  @Override
  public void injectMembers(CaptureActivity instance) {  
    // Fails fast with a message instead of failing later on the first field assignment.
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    instance.mConfig = mConfigProvider.get();
    instance.mDocument = mDocumentProvider.get();
    // Stores a Lazy rather than a DocumentPage, so nothing is built until the activity asks for
    // it.
    instance.mDocumentPage = DoubleCheck.lazy(mDocumentPageProvider);
  }

  public static void injectMConfig(CaptureActivity instance, Provider<IConfig> mConfigProvider) {  
    instance.mConfig = mConfigProvider.get();
  }

  public static void injectMDocument(CaptureActivity instance, Provider<Document> mDocumentProvider) {  
    instance.mDocument = mDocumentProvider.get();
  }

  public static void injectMDocumentPage(CaptureActivity instance, Provider<DocumentPage> mDocumentPageProvider) {  
    instance.mDocumentPage = DoubleCheck.lazy(mDocumentPageProvider);
  }
}
