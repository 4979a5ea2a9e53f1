/*
 * Adapts a local com.zallador.entirex.aci.EntireXSecurity to the CORBA EntireXSecurity interface
 * by forwarding each call to the wrapped target. Each method traces its call when Agent.verbose()
 * is on. Password, new-password and token bytes, whether returned or passed to prepareLogon,
 * appear in the trace only as a fixed mask. No method here catches the local BrokerException
 * separately, so every failure becomes class 13, code 650, with the exception's toString as the
 * message. Byte-array results pass through Agent.safeReference.
 */
package com.zallador.entirex.corba.aci;

class EntireXSecurityServant extends _EntireXSecurityImplBase
{
  /**
   * Wrapped com.zallador.entirex.aci.EntireXSecurity
   */
  private com.zallador.entirex.aci.EntireXSecurity target;

  public EntireXSecurityServant( com.zallador.entirex.aci.EntireXSecurity target )
  {
    super();
    this.target = target;
  }

  public com.zallador.entirex.aci.EntireXSecurity This()
  {
    return target;
  }

  public String asString() throws com.zallador.entirex.corba.aci.BrokerException
  {
    try
    {
      if ( Agent.verbose() ) Agent.trace( "java.lang.Object.asString" );

      String result;
      result = target.toString();

      if ( Agent.verbose() )
      {
        Agent.trace( "Returning" );
        Agent.trace( 1, "result", result );
      };
      return Agent.safeReference( result );
    }
    catch ( Exception e )
    {
      if ( Agent.verbose() ) Agent.trace( "Exception caught:" + e );
      throw new com.zallador.entirex.corba.aci.BrokerException( 13, 650, e.toString() );
    }
  }

  /**
   * The caller's buffer goes to the target unchanged by this method, and nothing is returned. Any
   * failure becomes class 13, code 650.
   */
  public void decryptData( byte[] value ) throws com.zallador.entirex.corba.aci.BrokerException
  {
    try
    {
      if ( Agent.verbose() )
      {
        Agent.trace( "com.zallador.entirex.corba.aci.EntireXSecurity.decryptData" );
        Agent.trace( 1, "buffer", value );
      }

      target.decryptData( value );

    }
    catch ( Exception e )
    {
      if ( Agent.verbose() ) Agent.trace( "Exception caught:" + e );
      throw new com.zallador.entirex.corba.aci.BrokerException( 13, 650, e.toString() );
    }
  }

  /**
   * Same shape as decryptData, forwarding the buffer to the target's encryptData.
   */
  public void encryptData( byte[] value ) throws com.zallador.entirex.corba.aci.BrokerException
  {
    try
    {
      if ( Agent.verbose() )
      {
        Agent.trace( "com.zallador.entirex.corba.aci.EntireXSecurity.encryptData" );
        Agent.trace( 1, "buffer", value );
      }

      target.encryptData( value );

    }
    catch ( Exception e )
    {
      if ( Agent.verbose() ) Agent.trace( "Exception caught:" + e );
      throw new com.zallador.entirex.corba.aci.BrokerException( 13, 650, e.toString() );
    }
  }

  /**
   * Returns the target's bytes through Agent.safeReference, and traces only the mask string.
   */
  public byte[] getNewpassword() throws com.zallador.entirex.corba.aci.BrokerException
  {
    try
    {
      if ( Agent.verbose() ) Agent.trace( "com.zallador.entirex.corba.aci.EntireXSecurity.getNewpassword" );

      byte[] result;
      result = target.getNewpassword();

      if ( Agent.verbose() )
      {
        Agent.trace( "Returning" );
        // the password itself is kept out of the trace
        Agent.trace( 1, "result", "********" );
      };
      return Agent.safeReference( result );
    }
    catch ( Exception e )
    {
      if ( Agent.verbose() ) Agent.trace( "Exception caught:" + e );
      throw new com.zallador.entirex.corba.aci.BrokerException( 13, 650, e.toString() );
    }
  }

  /**
   * Same masking and return path as getNewpassword.
   */
  public byte[] getPassword() throws com.zallador.entirex.corba.aci.BrokerException
  {
    try
    {
      if ( Agent.verbose() ) Agent.trace( "com.zallador.entirex.corba.aci.EntireXSecurity.getPassword" );

      byte[] result;
      result = target.getPassword();

      if ( Agent.verbose() )
      {
        Agent.trace( "Returning" );
        // the password itself is kept out of the trace
        Agent.trace( 1, "result", "********" );
      };
      return Agent.safeReference( result );
    }
    catch ( Exception e )
    {
      if ( Agent.verbose() ) Agent.trace( "Exception caught:" + e );
      throw new com.zallador.entirex.corba.aci.BrokerException( 13, 650, e.toString() );
    }
  }

  /**
   * Same masking and return path as getNewpassword, applied to the token.
   */
  public byte[] getSecurityToken() throws com.zallador.entirex.corba.aci.BrokerException
  {
    try
    {
      if ( Agent.verbose() ) Agent.trace( "com.zallador.entirex.corba.aci.EntireXSecurity.getSecurityToken" );

      byte[] result;
      result = target.getSecurityToken();

      if ( Agent.verbose() )
      {
        Agent.trace( "Returning" );
        // the token itself is kept out of the trace
        Agent.trace( 1, "result", "********" );
      };
      return Agent.safeReference( result );
    }
    catch ( Exception e )
    {
      if ( Agent.verbose() ) Agent.trace( "Exception caught:" + e );
      throw new com.zallador.entirex.corba.aci.BrokerException( 13, 650, e.toString() );
    }
  }

  /**
   * True when no local object is wrapped. Every delegating method here then fails with class 13,
   * code 650.
   */
  public boolean isNull()
  {
    return ( This() == null );
  }

  /**
   * The three buffers are masked in the trace, like the results of the getters.
   */
  public void prepareLogon( String str, byte[] oldPasswordEncrypted, byte[] newPasswordEncrypted, byte[] securityToken ) throws com.zallador.entirex.corba.aci.BrokerException
  {
    try
    {
      if ( Agent.verbose() )
      {
        Agent.trace( "com.zallador.entirex.corba.aci.EntireXSecurity.prepareLogon" );
        Agent.trace( 1, "str", str );
        // The labels buffer, buffer1 and buffer2 follow the parameter order: old password, new
        // password, token. Only str is traced in clear.
        Agent.trace( 1, "buffer", "********" );
        Agent.trace( 1, "buffer1", "********" );
        Agent.trace( 1, "buffer2", "********" );
      }

      target.prepareLogon( str, oldPasswordEncrypted, newPasswordEncrypted, securityToken );

    }
    catch ( Exception e )
    {
      if ( Agent.verbose() ) Agent.trace( "Exception caught:" + e );
      throw new com.zallador.entirex.corba.aci.BrokerException( 13, 650, e.toString() );
    }
  }

}
