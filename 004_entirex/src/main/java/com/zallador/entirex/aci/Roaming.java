package com.zallador.entirex.aci;

import com.zallador.entirex.appmon.ServerAppMon;

/**
 * This class handles all roaming support.
 */
public class Roaming 
{
  /**
   * Is roaming enabled (broker API version 10 or higher)?
   * @param b broker object
   * @return true: roaming is supported by the broker API 
   * @throws BrokerException Exception in case of communication errors
   */
  public static boolean isRoamingEnabled(Broker b) throws BrokerException
  {
    boolean ret = false;
    // Version 10 is the first broker API version with roaming, so for example version 9 returns
    // false and version 10 returns true.
    if (b.getBI().getApiVersion() >= 10)
      ret = true;
    return ret;
  } //isRoamingEnabled

  /**
   * Send a RPC reply, setting the AppMon object on the broker first.
   * @param b broker
   * @param a AppMon object
   * @param bm original BrokerMessage for the request
   * @param m reply message
   * @throws BrokerException is thrown on communication errors
   */
  public static void reply(Broker b, ServerAppMon a, BrokerMessage bm, RPCMessage m) throws BrokerException
  {
    // The AppMon object must be set on the broker before the reply is sent, so that the reply uses
    // it.
    b.getBI().setAppMon(a);
    // The last argument is always true for roaming replies.
    RPCMessage.reply(bm, m, b, true);
  } //reply

  /**
   * Create a broker message.
   * @param m RPC message
   * @param classList second string argument of the broker message
   * @param codePage third string argument of the broker message
   */
  public static BrokerMessage createM(byte[] m, String classList, String codePage)
  {
    // These factories let callers outside the package build BrokerMessage objects through one
    // public entry point.
    return new BrokerMessage(m, classList, codePage);
  } //createM

  /**
   * Create a broker message.
   * @param m RPC message
   * @param classList second string argument of the broker message
   */
  public static BrokerMessage createM(byte[] m, String classList)
  {
    return new BrokerMessage(m, classList);
  } //createM

  /**
   * Create broker object.
   * @param brokerId broker ID
   * @param userId user ID
   * @param password third string argument of the broker
   * @param connectTimeout integer argument of the broker
   * @param factory factory used by the Broker class for communication to the broker
   */
  public static Broker createB(String brokerId, String userId, String password, int connectTimeout,
                               BrokerImplFactory factory)
  {
    // The password and timeout are passed on unchanged; the factory chooses how the Broker talks
    // to the broker.
    return new Broker(brokerId, userId, password, connectTimeout, factory);
  } //createB

} //class Roaming
