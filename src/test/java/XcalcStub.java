import java.math.BigDecimal;
import com.zallador.entirex.aci.*;

/**
 * Server stub of program CALC of library XCALC (the mapping calc.xmm under that library name), as
 * the Java wrapper writes it: result = a (+|-|*) b, sum = the sum of the values.
 */
public class XcalcStub extends RPCService {

   public XcalcStub (Broker broker, String server) {
	super(broker, server, "XCALC");
   }

   private final static byte[] CALC_FORMAT ="OA1,0OG1,1OI4,0OI4,0OG1,0ON5,2,3SI4,0SN7,2.".getBytes();

   public void calc ()
	throws BrokerException {

	int i0;
	String operation = marshal.getDataA(1);
	int a = marshal.getDataI4();
	int b = marshal.getDataI4();
	BigDecimal sum = BigDecimal.ZERO;
	for (i0=0; i0<3; i0++) sum = sum.add(marshal.getDataN(5, 2));
	int result = operation.equals("+") ? a + b : operation.equals("-") ? a - b : a * b;

	buildHeader (CALC_FORMAT, "8", 0, 0, "CALC", false, 2000, true, false);

	if (!compression) marshal.addDataA(" ", 1);
	if (!compression) marshal.addDataI("0", 11);
	if (!compression) marshal.addDataI("0", 11);
	if (!compression) for (i0=0; i0<3; i0++) marshal.addDataN(null, 5, 2);
	marshal.addDataI(Integer.toString(result), 11);
	marshal.addDataN(sum, 7, 2);
   }
}
