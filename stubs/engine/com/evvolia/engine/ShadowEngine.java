// Stand-in for the game's native engine (libgame), which is not part of this repository: a Robolectric
// shadow of the activity whose static methods take the six native callbacks. Each call is printed and
// kept in order, so that a run can read what the engine was told.
package com.evvolia.engine;

import com.evvolia.swipebrick2.swipebrickking;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

@Implements(swipebrickking.class)
public class ShadowEngine extends ShadowActivity {

    public static final List<String> calls = Collections.synchronizedList(new ArrayList<String>());

    private static void told(String call) {
        System.out.println("engine told: " + call);
        calls.add(call);
    }

    @Implementation
    protected static void doneGooPlayMessage(byte[] msg) {
        told("doneGooPlayMessage " + Arrays.toString(msg));
    }

    @Implementation
    protected static void doneAchievementList(String list) {
        told("doneAchievementList " + list);
    }

    @Implementation
    protected static void doneGooPlayEnemyName(String name) {
        told("doneGooPlayEnemyName " + name);
    }

    @Implementation
    protected static void doneGooPlayEnemyNation(String nation) {
        told("doneGooPlayEnemyNation " + nation);
    }

    @Implementation
    protected static void doneEnemyBlockPos(String pos) {
        told("doneEnemyBlockPos " + pos);
    }

    @Implementation
    protected static void doneIntMessage(int command, int pos, int combo, int score) {
        told("doneIntMessage " + command + " " + pos + " " + combo + " " + score);
    }
}
