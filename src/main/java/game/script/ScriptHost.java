/*
 * Callbacks through which the runner asks its host to resolve or carry out commands.
 */
package game.script;

public interface ScriptHost {
   int resolveValue(int command);

   boolean isDone(int command);

   boolean canStart(int command);
}
