/*
 * Adapts a local com.zallador.entirex.aci.Conversation to the CORBA Conversation interface by
 * forwarding each operation to the wrapped target. Broker objects in the results are wrapped in
 * new BrokerMessageServant or BrokerServiceServant instances. Every forwarding method follows one
 * pattern: trace the call when Agent.verbose() is on, delegate, trace the result, then convert
 * failures into the CORBA-side BrokerException. A local BrokerException keeps its class and code.
 * Any other exception becomes class 13, code 650, with its toString text. The servant keeps no
 * state besides the target, so the allowed order of calls is whatever the target enforces.
 */
package com.zallador.entirex.corba.aci;

class ConversationServant extends _ConversationImplBase
{
  /**
   * Wrapped com.zallador.entirex.aci.Conversation
   */
  private com.zallador.entirex.aci.Conversation target;

  /**
   * The target is stored without a null check. A null target makes isNull return true, and it
   * makes every delegating method fail inside its try block with class 13, code 650.
   */
  public ConversationServant( com.zallador.entirex.aci.Conversation target )
  {
    super();
    this.target = target;
  }

  /**
   * Exposes the wrapped local object so holders of the servant can unwrap it, the same way send
   * below unwraps a BrokerMessageServant argument. isNull is built on this method.
   */
  public com.zallador.entirex.aci.Conversation This()
  {
    return target;
  }

  /**
   * The text comes from the target's own toString, so its content depends entirely on the local
   * class.
   */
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
      // The string is passed through Agent.safeReference before being returned, as getUserData
      // does with its byte array.
      return Agent.safeReference( result );
    }
    catch ( Exception e )
    {
      if ( Agent.verbose() ) Agent.trace( "Exception caught:" + e );
      // There is only a generic catch here, so any failure, including a null target, is reported
      // as class 13, code 650.
      throw new com.zallador.entirex.corba.aci.BrokerException( 13, 650, e.toString() );
    }
  }

  /**
   * The catch blocks are ordered so that the local BrokerException is matched before the generic
   * Exception handler. Reversing them would not compile, because the first handler would already
   * catch every case.
   */
  public void cancel() throws com.zallador.entirex.corba.aci.BrokerException
  {
    try
    {
      if ( Agent.verbose() ) Agent.trace( "com.zallador.entirex.corba.aci.Conversation.cancel" );

      target.cancel();

    }
    catch ( com.zallador.entirex.aci.BrokerException e )
    {
      if ( Agent.verbose() ) Agent.trace( "BrokerException caught:" + e );
      // Copies the local error class and error code unchanged, and uses the local exception's
      // toString as the message text.
      throw new com.zallador.entirex.corba.aci.BrokerException( e.getErrorClass(),
                                                                  e.getErrorCode(),
                                                                  e.toString() );
    }
    catch ( Exception e )
    {
      if ( Agent.verbose() ) Agent.trace( "Exception caught:" + e );
      // Any exception that is not a local BrokerException, for example a NullPointerException from
      // a null target, gets the fixed class 13 and code 650.
      throw new com.zallador.entirex.corba.aci.BrokerException( 13, 650, e.toString() );
    }
  }

  /**
   * Same pattern as cancel: a broker error keeps its class and code, and everything else becomes
   * class 13, code 650.
   */
  public void dispose() throws com.zallador.entirex.corba.aci.BrokerException
  {
    try
    {
      if ( Agent.verbose() ) Agent.trace( "com.zallador.entirex.aci.BrokerCommunication.dispose" );

      target.dispose();

    }
    catch ( com.zallador.entirex.aci.BrokerException e )
    {
      if ( Agent.verbose() ) Agent.trace( "BrokerException caught:" + e );
      throw new com.zallador.entirex.corba.aci.BrokerException( e.getErrorClass(),
                                                                  e.getErrorCode(),
                                                                  e.toString() );
    }
    catch ( Exception e )
    {
      if ( Agent.verbose() ) Agent.trace( "Exception caught:" + e );
      throw new com.zallador.entirex.corba.aci.BrokerException( 13, 650, e.toString() );
    }
  }

  /**
   * Same pattern as cancel, forwarding to the target's end().
   */
  public void end() throws com.zallador.entirex.corba.aci.BrokerException
  {
    try
    {
      if ( Agent.verbose() ) Agent.trace( "com.zallador.entirex.corba.aci.Conversation.end" );

      target.end();

    }
    catch ( com.zallador.entirex.aci.BrokerException e )
    {
      if ( Agent.verbose() ) Agent.trace( "BrokerException caught:" + e );
      throw new com.zallador.entirex.corba.aci.BrokerException( e.getErrorClass(),
                                                                  e.getErrorCode(),
                                                                  e.toString() );
    }
    catch ( Exception e )
    {
      if ( Agent.verbose() ) Agent.trace( "Exception caught:" + e );
      throw new com.zallador.entirex.corba.aci.BrokerException( 13, 650, e.toString() );
    }
  }

  /**
   * This method has no handler for the local BrokerException, so every failure from the target is
   * reported with class 13, code 650.
   */
  public com.zallador.entirex.corba.aci.BrokerService getBrokerService() throws com.zallador.entirex.corba.aci.BrokerException
  {
    try
    {
      if ( Agent.verbose() ) Agent.trace( "com.zallador.entirex.aci.BrokerCommunication.getBrokerService" );

      com.zallador.entirex.aci.BrokerService result;
      result = target.getBrokerService();

      if ( Agent.verbose() )
      {
        Agent.trace( "Returning" );
        Agent.trace( 1, "result", String.valueOf( result ) );
      };
      // A new BrokerServiceServant is built on every call, even when the result is null. Two calls
      // therefore never hand back the same servant object.
      return new BrokerServiceServant( result );
    }
    catch ( Exception e )
    {
      if ( Agent.verbose() ) Agent.trace( "Exception caught:" + e );
      throw new com.zallador.entirex.corba.aci.BrokerException( 13, 650, e.toString() );
    }
  }

  /**
   * Only the generic catch exists here, so any failure gets class 13, code 650.
   */
  public byte[] getUserData() throws com.zallador.entirex.corba.aci.BrokerException
  {
    try
    {
      if ( Agent.verbose() ) Agent.trace( "com.zallador.entirex.aci.BrokerCommunication.getUserData" );

      byte[] result;
      result = target.getUserData();

      if ( Agent.verbose() )
      {
        Agent.trace( "Returning" );
        Agent.trace( 1, "result", result );
      };
      // The array from the target is returned through Agent.safeReference. The verbose trace
      // before this writes its bytes.
      return Agent.safeReference( result );
    }
    catch ( Exception e )
    {
      if ( Agent.verbose() ) Agent.trace( "Exception caught:" + e );
      throw new com.zallador.entirex.corba.aci.BrokerException( 13, 650, e.toString() );
    }
  }

  /**
   * True only when the wrapped target is null. This is the one method here that does not delegate
   * to the target, so it works even then.
   */
  public boolean isNull()
  {
    return ( This() == null );
  }

  /**
   * Blocks or returns as the target's receive() does. This method adds no timeout of its own.
   */
  public com.zallador.entirex.corba.aci.BrokerMessage receive() throws com.zallador.entirex.corba.aci.BrokerException
  {
    try
    {
      if ( Agent.verbose() ) Agent.trace( "com.zallador.entirex.corba.aci.Conversation.receive" );

      com.zallador.entirex.aci.BrokerMessage result;
      result = target.receive();

      if ( Agent.verbose() )
      {
        Agent.trace( "Returning" );
        Agent.trace( 1, "result", String.valueOf( result ) );
      };
      // A fresh BrokerMessageServant wraps the result on each call. A null result is wrapped, not
      // returned as null.
      return new BrokerMessageServant( result );
    }
    catch ( com.zallador.entirex.aci.BrokerException e )
    {
      if ( Agent.verbose() ) Agent.trace( "BrokerException caught:" + e );
      throw new com.zallador.entirex.corba.aci.BrokerException( e.getErrorClass(),
                                                                  e.getErrorCode(),
                                                                  e.toString() );
    }
    catch ( Exception e )
    {
      if ( Agent.verbose() ) Agent.trace( "Exception caught:" + e );
      throw new com.zallador.entirex.corba.aci.BrokerException( 13, 650, e.toString() );
    }
  }

  /**
   * The wait string goes unchanged to the target's receive(String) overload. This method neither
   * parses nor checks it.
   */
  public com.zallador.entirex.corba.aci.BrokerMessage receiveByWaittime( String wait ) throws com.zallador.entirex.corba.aci.BrokerException
  {
    try
    {
      if ( Agent.verbose() )
      {
        Agent.trace( "com.zallador.entirex.corba.aci.Conversation.receiveByWaittime" );
        Agent.trace( 1, "wait", wait );
      }

      com.zallador.entirex.aci.BrokerMessage result;
      result = target.receive( wait );

      if ( Agent.verbose() )
      {
        Agent.trace( "Returning" );
        Agent.trace( 1, "result", String.valueOf( result ) );
      };
      return new BrokerMessageServant( result );
    }
    catch ( com.zallador.entirex.aci.BrokerException e )
    {
      if ( Agent.verbose() ) Agent.trace( "BrokerException caught:" + e );
      throw new com.zallador.entirex.corba.aci.BrokerException( e.getErrorClass(),
                                                                  e.getErrorCode(),
                                                                  e.toString() );
    }
    catch ( Exception e )
    {
      if ( Agent.verbose() ) Agent.trace( "Exception caught:" + e );
      throw new com.zallador.entirex.corba.aci.BrokerException( 13, 650, e.toString() );
    }
  }

  /**
   * Same wrapping and error conversion as receive, but it forwards to receiveLast().
   */
  public com.zallador.entirex.corba.aci.BrokerMessage receiveLast() throws com.zallador.entirex.corba.aci.BrokerException
  {
    try
    {
      if ( Agent.verbose() ) Agent.trace( "com.zallador.entirex.corba.aci.Conversation.receiveLast" );

      com.zallador.entirex.aci.BrokerMessage result;
      result = target.receiveLast();

      if ( Agent.verbose() )
      {
        Agent.trace( "Returning" );
        Agent.trace( 1, "result", String.valueOf( result ) );
      };
      return new BrokerMessageServant( result );
    }
    catch ( com.zallador.entirex.aci.BrokerException e )
    {
      if ( Agent.verbose() ) Agent.trace( "BrokerException caught:" + e );
      throw new com.zallador.entirex.corba.aci.BrokerException( e.getErrorClass(),
                                                                  e.getErrorCode(),
                                                                  e.toString() );
    }
    catch ( Exception e )
    {
      if ( Agent.verbose() ) Agent.trace( "Exception caught:" + e );
      throw new com.zallador.entirex.corba.aci.BrokerException( 13, 650, e.toString() );
    }
  }

  /**
   * Same wrapping and error conversion as receive, forwarding to receivePreview().
   */
  public com.zallador.entirex.corba.aci.BrokerMessage receivePreview() throws com.zallador.entirex.corba.aci.BrokerException
  {
    try
    {
      if ( Agent.verbose() ) Agent.trace( "com.zallador.entirex.corba.aci.Conversation.receivePreview" );

      com.zallador.entirex.aci.BrokerMessage result;
      result = target.receivePreview();

      if ( Agent.verbose() )
      {
        Agent.trace( "Returning" );
        Agent.trace( 1, "result", String.valueOf( result ) );
      };
      return new BrokerMessageServant( result );
    }
    catch ( com.zallador.entirex.aci.BrokerException e )
    {
      if ( Agent.verbose() ) Agent.trace( "BrokerException caught:" + e );
      throw new com.zallador.entirex.corba.aci.BrokerException( e.getErrorClass(),
                                                                  e.getErrorCode(),
                                                                  e.toString() );
    }
    catch ( Exception e )
    {
      if ( Agent.verbose() ) Agent.trace( "Exception caught:" + e );
      throw new com.zallador.entirex.corba.aci.BrokerException( 13, 650, e.toString() );
    }
  }

  /**
   * Like receiveByWaittime: the wait string goes straight to receivePreview(String).
   */
  public com.zallador.entirex.corba.aci.BrokerMessage receivePreviewByWaittime( String wait ) throws com.zallador.entirex.corba.aci.BrokerException
  {
    try
    {
      if ( Agent.verbose() )
      {
        Agent.trace( "com.zallador.entirex.corba.aci.Conversation.receivePreviewByWaittime" );
        Agent.trace( 1, "wait", wait );
      }

      com.zallador.entirex.aci.BrokerMessage result;
      result = target.receivePreview( wait );

      if ( Agent.verbose() )
      {
        Agent.trace( "Returning" );
        Agent.trace( 1, "result", String.valueOf( result ) );
      };
      return new BrokerMessageServant( result );
    }
    catch ( com.zallador.entirex.aci.BrokerException e )
    {
      if ( Agent.verbose() ) Agent.trace( "BrokerException caught:" + e );
      throw new com.zallador.entirex.corba.aci.BrokerException( e.getErrorClass(),
                                                                  e.getErrorCode(),
                                                                  e.toString() );
    }
    catch ( Exception e )
    {
      if ( Agent.verbose() ) Agent.trace( "Exception caught:" + e );
      throw new com.zallador.entirex.corba.aci.BrokerException( 13, 650, e.toString() );
    }
  }

  /**
   * The argument must be a BrokerMessageServant, because the cast unwraps it to the local message.
   * Any other BrokerMessage implementation raises ClassCastException, and a null argument raises
   * NullPointerException. Either one is turned into class 13, code 650 by the generic catch.
   */
  public void send( com.zallador.entirex.corba.aci.BrokerMessage brokerMessage ) throws com.zallador.entirex.corba.aci.BrokerException
  {
    try
    {
      if ( Agent.verbose() )
      {
        Agent.trace( "com.zallador.entirex.corba.aci.Conversation.send" );
        // In verbose mode this trace performs the cast first, so a wrong argument type fails here,
        // before the target is called.
        Agent.trace( 1, "message", String.valueOf( ((BrokerMessageServant)brokerMessage).This() ) );
      };
      target.send( ((BrokerMessageServant)brokerMessage).This() );

    }
    catch ( com.zallador.entirex.aci.BrokerException e )
    {
      if ( Agent.verbose() ) Agent.trace( "BrokerException caught:" + e );
      throw new com.zallador.entirex.corba.aci.BrokerException( e.getErrorClass(),
                                                                  e.getErrorCode(),
                                                                  e.toString() );
    }
    catch ( Exception e )
    {
      if ( Agent.verbose() ) Agent.trace( "Exception caught:" + e );
      throw new com.zallador.entirex.corba.aci.BrokerException( 13, 650, e.toString() );
    }
  }

  /**
   * The argument is unwrapped by the same cast as in send. The reply is rewrapped in a new
   * BrokerMessageServant.
   */
  public com.zallador.entirex.corba.aci.BrokerMessage sendReceive( com.zallador.entirex.corba.aci.BrokerMessage brokerMessage ) throws com.zallador.entirex.corba.aci.BrokerException
  {
    try
    {
      if ( Agent.verbose() )
      {
        Agent.trace( "com.zallador.entirex.corba.aci.Conversation.sendReceive" );
        Agent.trace( 1, "message", String.valueOf( ((BrokerMessageServant)brokerMessage).This() ) );
      };
      com.zallador.entirex.aci.BrokerMessage result;
      result = target.sendReceive( ((BrokerMessageServant)brokerMessage).This() );

      if ( Agent.verbose() )
      {
        Agent.trace( "Returning" );
        Agent.trace( 1, "result", String.valueOf( result ) );
      };
      return new BrokerMessageServant( result );
    }
    catch ( com.zallador.entirex.aci.BrokerException e )
    {
      if ( Agent.verbose() ) Agent.trace( "BrokerException caught:" + e );
      throw new com.zallador.entirex.corba.aci.BrokerException( e.getErrorClass(),
                                                                  e.getErrorCode(),
                                                                  e.toString() );
    }
    catch ( Exception e )
    {
      if ( Agent.verbose() ) Agent.trace( "Exception caught:" + e );
      throw new com.zallador.entirex.corba.aci.BrokerException( 13, 650, e.toString() );
    }
  }

  /**
   * Combines the cast-based unwrapping of send with the unchanged wait string of
   * receiveByWaittime, using the target's two-argument sendReceive.
   */
  public com.zallador.entirex.corba.aci.BrokerMessage sendReceiveByWaittime( com.zallador.entirex.corba.aci.BrokerMessage brokerMessage, String wait ) throws com.zallador.entirex.corba.aci.BrokerException
  {
    try
    {
      if ( Agent.verbose() )
      {
        Agent.trace( "com.zallador.entirex.corba.aci.Conversation.sendReceiveByWaittime" );
        Agent.trace( 1, "message", String.valueOf( ((BrokerMessageServant)brokerMessage).This() ) );
        Agent.trace( 1, "wait", wait );
      };
      com.zallador.entirex.aci.BrokerMessage result;
      result = target.sendReceive( ((BrokerMessageServant)brokerMessage).This(), wait );

      if ( Agent.verbose() )
      {
        Agent.trace( "Returning" );
        Agent.trace( 1, "result", String.valueOf( result ) );
      };
      return new BrokerMessageServant( result );
    }
    catch ( com.zallador.entirex.aci.BrokerException e )
    {
      if ( Agent.verbose() ) Agent.trace( "BrokerException caught:" + e );
      throw new com.zallador.entirex.corba.aci.BrokerException( e.getErrorClass(),
                                                                  e.getErrorCode(),
                                                                  e.toString() );
    }
    catch ( Exception e )
    {
      if ( Agent.verbose() ) Agent.trace( "Exception caught:" + e );
      throw new com.zallador.entirex.corba.aci.BrokerException( 13, 650, e.toString() );
    }
  }

  /**
   * Only a generic catch here, so failures, including any from a null target, are reported as
   * class 13, code 650. The verbose trace writes the full buffer.
   */
  public void setUserData( byte[] value ) throws com.zallador.entirex.corba.aci.BrokerException
  {
    try
    {
      if ( Agent.verbose() )
      {
        Agent.trace( "com.zallador.entirex.aci.BrokerCommunication.setUserData" );
        Agent.trace( 1, "buffer", value );
      }

      target.setUserData( value );

    }
    catch ( Exception e )
    {
      if ( Agent.verbose() ) Agent.trace( "Exception caught:" + e );
      throw new com.zallador.entirex.corba.aci.BrokerException( 13, 650, e.toString() );
    }
  }

}
