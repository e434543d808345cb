package net.privavel.puzzlegamesimulator;

import org.junit.After;
import org.junit.Before;

/** Base of the tests that run the board: the companion is installed, and the board's statics are cleared after. */
abstract class CompanionInstalled {
    @Before
    public void installCompanion() {
        App.installCompanion();
    }

    @After
    public void clearBoard() {
        MainActivity.doDestroy();
    }
}
