/*
 * Application class that only delegates creation to EngineApp's onCreate.
 */
package com.norrivik.toydefense;

import com.norrivik.engine.EngineApp;

public class App extends EngineApp
{

  @Override
  public void onCreate()
  {
    super.onCreate();
  }
}
