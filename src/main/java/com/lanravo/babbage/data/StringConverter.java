package com.lanravo.babbage.data;

import org.simpleframework.xml.convert.Converter;
import org.simpleframework.xml.stream.InputNode;
import org.simpleframework.xml.stream.OutputNode;

/**
 * Reads and writes a property value as the plain text of its node.
 */
public class StringConverter implements Converter<String>
{
  public String read(InputNode node) throws Exception
  {
    return node.getValue();
  }

  public void write(OutputNode node, String value) throws Exception
  {
    node.setValue(value);
  }
}
