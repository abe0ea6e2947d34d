/*
 * Combines BaseActivity with the UiCallback contract and adds no code of its own.
 */
package com.brarolia.sbpf.base;

public abstract class CommonActivity extends BaseActivity implements UiCallback {

}
