/*
 * Implementations must return a task never scheduled before, or Timer.scheduleAtFixedRate throws
 * IllegalStateException.
 */
package com.norvira.player;

import java.util.TimerTask;

/**
 * Hands CustomTimer a new task on each start, since a TimerTask can't be scheduled twice.
 */
public interface ICustomTaskFactory {
    TimerTask getNewTask();
}
