/*
 * Gives LOADING case number 1 and NOT_FOUND case number 2; the array is sized from State.values(),
 * and any ordinal not written reads 0.
 */
package com.galtevik.scanner.function.item;


// Ordinal lookup table for switches over State.
public final class StateSwitchMap {
    public static final int[] $SwitchMap$com$galtevik$scanner$function$item$State = new int[State.values().length];

    static {
        $SwitchMap$com$galtevik$scanner$function$item$State[State.LOADING.ordinal()] = 1;
        $SwitchMap$com$galtevik$scanner$function$item$State[State.NOT_FOUND.ordinal()] = 2;
    }
}
