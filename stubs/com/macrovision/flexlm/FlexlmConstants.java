package com.macrovision.flexlm;

/**
 * Stand-in of the FlexLM library (not its code): the status codes of a check-out.
 */
public interface FlexlmConstants {
    int CHECKED_OUT = 0;
    int NOT_CHECKED_OUT = 1;
    /** No licence server answered: the stand-in's answer to every check-out. */
    int NO_SERVER = -1;
}
