package com.norrivik.engine;

/**
 * The launcher; the reminder notification opens it too.
 */
public class RootActivity extends EngineActivity {
}
