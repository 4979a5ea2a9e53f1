import java.math.BigDecimal;

import com.zallador.entirex.aci.Broker;
import com.zallador.entirex.aci.BrokerException;
import com.zallador.entirex.aci.RPCService;

/**
 * Server stub of library IMSLIB as the Java wrapper writes it, for the IMS Connect peer: program
 * CALC greets the name and doubles the amount.
 */
public class ImslibStub extends RPCService {

   public ImslibStub (Broker broker, String server) {
	super(broker, server, "IMSLIB");
   }

   private final static byte[] CALC_FORMAT = "OA8,0ON5,2SA14,0SN7,2.".getBytes();

   public void calc ()
	throws BrokerException {

	String name = marshal.getDataA(8);
	BigDecimal amount = marshal.getDataN(5, 2);

	buildHeader (CALC_FORMAT, "4", 0, 0, "CALC", false, 2000, false, false);

	marshal.addDataA("HELLO " + name.trim(), 14);
	marshal.addDataN(amount.multiply(BigDecimal.valueOf(2)), 7, 2);
   }
}
