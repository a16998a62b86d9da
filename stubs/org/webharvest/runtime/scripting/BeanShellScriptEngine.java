// Stand-in for the host engine's BeanShellScriptEngine (the platform's Web-Harvest fork, served by no registry).
package org.webharvest.runtime.scripting;

/**
 * The script engine that a poolable configuration keeps; this stand-in runs no scripts.
 */
public class BeanShellScriptEngine {
}
