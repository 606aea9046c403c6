package common.china;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** The Alipay answer string: only "9000" is paid. */
public class PayResultTest {

    @Test
    public void statusIsReadFromItsBraces() {
        assertEquals("9000", new PayResult("resultStatus={9000};memo={};result={ok}").getResultStatus());
        assertEquals("6001", new PayResult("memo={cancel};resultStatus={6001}").getResultStatus());
        assertEquals("", new PayResult(null).getResultStatus());
        assertEquals("", new PayResult("resultStatus=9000").getResultStatus());
    }
}
