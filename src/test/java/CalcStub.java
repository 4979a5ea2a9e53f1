import com.zallador.entirex.aci.*;

/**
 * Server stub of program ADD of library CALC as the Java wrapper writes it, for the RPC server
 * that the CORBA gateway's test calls: C = A + B, S gets the sum appended.
 */
public class CalcStub extends RPCService {

   public CalcStub (Broker broker, String server) {
	super(broker, server, "CALC");
   }

   private final static byte[] ADD_FORMAT ="OI4,0OI4,0MA10,0SI4,0.".getBytes();

   public void add ()
	throws BrokerException {

	int a = marshal.getDataI4();
	int b = marshal.getDataI4();
	String s = marshal.getDataA(10);
	if (!compression) marshal.skipData(11);

	int c = a + b;

	buildHeader (ADD_FORMAT, "4", 0, 0, "ADD", false, 2000, false, false);

	if (!compression) marshal.addDataI("0", 11);
	if (!compression) marshal.addDataI("0", 11);
	marshal.addDataA(s.trim() + " " + c, 10);
	marshal.addDataI(Integer.toString(c), 11);
   }
}
