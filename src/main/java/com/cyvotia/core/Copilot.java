/*
 * Holds one process-wide instance that wires four SDK blocks (reporting, in-app messages, document
 * storage and account management) from values supplied by a configuration provider. setup must run
 * before getInstance, which throws until then. setup builds the instance once under a lock, and
 * later calls return the existing instance, ignoring their arguments. The in-app, document storage
 * and manage blocks receive one shared token provider container, and the manage block receives a
 * listener that forwards session start and end to the in-app block.
 */
package com.cyvotia.core;

import android.app.Application;
import android.content.Context;

import com.cyvotia.analytics.EventLogProvider;
import com.cyvotia.authentication.interfaces.SessionLifeTimeListener;
import com.cyvotia.core.configuration.ConfigurationValidator;
import com.cyvotia.core.configuration.CopilotConfigurationProvider;
import com.cyvotia.core.configuration.ManifestConfigurationProvider;
import com.cyvotia.core.facade.impl.docstorage.DocumentStorageAccessImpl;
import com.cyvotia.core.facade.impl.manage.ManageAccess;
import com.cyvotia.core.facade.impl.report.ReportAccessImpl;
import com.cyvotia.core.facade.interfaces.DocumentStorageAccess;
import com.cyvotia.core.facade.interfaces.ReportAccess;
import com.cyvotia.core.storage.CopilotSharedPrefsImpl;
import com.cyvotia.docstorage.communication.DocumentStorageManager;
import com.cyvotia.inapp.InappManager;
import com.cyvotia.inapp.InappManagerImpl;
import com.cyvotia.inapp.InappManagerPrivateApi;
import com.cyvotia.inapp.appNavigation.AppNavigationHandler;

import java.util.List;

public class Copilot {

  //------------------------------------------------------------------------------------------------
  // Fields
  //------------------------------------------------------------------------------------------------
  // Copilot blocks
  public final ReportAccess Report;

  public final InappManager InAppMessages;

  public final DocumentStorageAccess DocumentStorage;

  public final ManageAccess Manage;

  /** Synchronization object for class singleton creation. */
  private static final Object LOCK = new Object();

  /** Global Copilot instance. */
  private static Copilot msInstance;

  //------------------------------------------------------------------------------------------------
  // Construction
  //------------------------------------------------------------------------------------------------
  private Copilot ( final Application application, List<EventLogProvider> eventLogProviders ) {
    Context context = application.getApplicationContext ( );
    final CopilotSharedPrefsImpl storageProvider = new CopilotSharedPrefsImpl(context);
    final CopilotConfigurationProvider configurationProvider = new ManifestConfigurationProvider ( context );
    // Validation runs before any block is built, and its return value is not used here, so it can
    // stop construction only by throwing.
    new ConfigurationValidator ( configurationProvider ).validate ( );

    // This single container instance is passed to the in-app, document storage and manage blocks.
    final TokenProviderContainer tokenProviderContainer = new TokenProviderContainer();

    FlavorInitialization.flavorInitialization( context );

    // CopilotReport-core initialization
    Report = new ReportAccessImpl(configurationProvider.isGdprCompliant(), eventLogProviders);
    // Report must be assigned before this line, because InAppMessages and Manage take it as an
    // argument, and Java rejects reading a blank final field before it is assigned.
    InAppMessages = new InappManagerImpl ( application,
                                           Report,
                                           configurationProvider.getBaseUrl ( ),
                                           tokenProviderContainer );
    DocumentStorage = new DocumentStorageAccessImpl ( new DocumentStorageManager ( configurationProvider.getBaseUrl ( ),
            tokenProviderContainer ) );
    // sessionListenerMapper is called only after InAppMessages is assigned, and the listener reads
    // that field each time an event arrives.
    Manage = new ManageAccess ( context,
                                configurationProvider,
                                storageProvider,
            tokenProviderContainer,
            Report, sessionListenerMapper() );
  }

  /**
   * Each callback casts InAppMessages to InappManagerPrivateApi, so the in-app object must also
   * implement that interface, or the call throws ClassCastException.
   */
  private SessionLifeTimeListener sessionListenerMapper(){
    return  new SessionLifeTimeListener ( ) {
      @Override public void onLoggedInSessionStarted ( String userId ) {
        ((InappManagerPrivateApi)InAppMessages).onLoggedInSessionStarted ( userId );
      }

      @Override public void onLoggedInSessionEnded ( ) {
        ((InappManagerPrivateApi)InAppMessages).onLoggedInSessionEnded ( );
      }
    };
  }

  /**
   * Returns the static instance rather than this, so chaining works, and the result is the same
   * object when called on the singleton from setup or getInstance.
   */
  public Copilot registerAppNavigationHandler (final AppNavigationHandler appNavigationHandler){
    ((InappManagerPrivateApi)InAppMessages).registerAppNavigationHandler ( appNavigationHandler );
    return msInstance;
  }


  public String getCopilotVersion ( ) {
    return BuildConfig.COPILOT_SDK_VERSION;
  }

  //------------------------------------------------------------------------------------------------
  // Public static methods
  //------------------------------------------------------------------------------------------------

  /**
   * Initialize the Copilot
   *
   * @param application Application context.
   */
  public static Copilot setup ( Application application, List< EventLogProvider > eventLogProviders ) {
    // The lock makes concurrent first calls build only one instance, so the construction side
    // effects run once.
    synchronized ( LOCK ) {
      if ( msInstance == null ) {
        msInstance = new Copilot ( application, eventLogProviders );
      }
    }
    return msInstance;
  }

  /**
   *
   * @return the updated instance of the Copilot .
   */
  public static Copilot getInstance() {
    // Reads the field without the lock and throws IllegalStateException until setup has assigned
    // it.
    if (msInstance == null){
      throw new IllegalStateException ( "You must 'Copilot.setup()' Copilot before using it." );
    }
    return msInstance;
  }
}
