package com.evtefen.evtefen;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CalculatorTest {

    private String evaluate(Calculator calculator, String... keys) {
        Ui.press(calculator, keys);
        Ui.press(calculator, "ButtonOK");
        return Ui.text(calculator, R.id.result);
    }

    @Test
    public void evaluatesTypedKeys() {
        Calculator calculator = Ui.start(Calculator.class);
        assertEquals("7", evaluate(calculator, "1", "+", "2", "*", "3"));
    }
}
