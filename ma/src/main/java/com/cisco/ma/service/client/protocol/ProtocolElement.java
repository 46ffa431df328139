/*
 * Writes and reads the public fields of subclasses as a flat binary record made of a fixed-size
 * part followed by a variable-size part, with every 4-byte integer written by
 * Endian.toSwappedArray and read back by Endian.fromSwappedArray. createSerializer walks
 * getSerializableFields and adds one SerializableParameter per field to a Serializer. Each
 * parameter reports its fixed and variable byte counts, so Serializer.serialize can write fixed
 * slots in field order and place variable data after all of them. deserialize reads the same
 * fields in the same order, following the written offsets and recursing into nested elements.
 * toString renders the same fields as indented text, and the static Class fields are filled lazily
 * through classForName.
 */
package com.cisco.ma.service.client.protocol;

import com.cisco.ccm.util.Endian;

import java.io.Serializable;
import java.lang.reflect.Array;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;

/**
 * Abstract superclass for protocol classes that are serialized.
 * Provides support for serialization and deserialization
 * of supported primitive data types.  They are either:
 *
 * <li> primitives 
 * <li> arrays of primitives
 * <li> streams of chars (zero delimited byte arrays)
 *
 */
abstract public class ProtocolElement 
implements Serializable
{
		/**
		 * Values used to represent booleans.
		 */
		private static final int
			QBE_TRUE2		= -1,
			QBE_TRUE		= 1,
			QBE_FALSE		= 0;

		/**
		 * EOL string.
		 */
		private static final String EOL = System.getProperty("line.separator");
		/**
		 * toString needs this length to find the trailing comma just before a closing EOL and
		 * overwrite it with ']'.
		 */
		private static final int EOL_LEN = EOL.length();
		/**
		 * Lookup table toString uses to render each byte of a byte array as two hex digits.
		 */
		private final char hex[] = { '0','1','2','3','4','5','6','7',
																 '8','9','A','B','C','D','E','F' };

		/**
		 * The string used to indent nested ProtocolElement objects.
		 */
		private static String INDENT_CHARS = "  ";

		/**
		 * Cached class objects, so that Class.forName() is only called
		 * once for each of them.
		 */
		static Class
			messageClass,
			protocolElementClass,
			objectClass,
			stringClass;

		/**
		 * Calculates the fields of the class given by "serializableClass".
		 * Each such field is eligible to be serialized/deserialized as long as
		 *    1) it is a public field
		 *    2) it is not "transient"
		 *    3) it is not declared to be "static"
		 *    4) it is of a supported type (String, primitive, ProtocolElement or array of these)
		 *
		 * An array of 0 length is returned if there are no valid fields.
		 *
		 * It recursively looks up the fields of ancestor classes.
		 */
		static Field[] calculateSerializableFields(Class serializableClass)
		{
				// Starts the recursion with no descendant fields counted, then drops every field
				// the wire format cannot carry.
				Field fields[] = calculateSerializableFields(serializableClass, 0);
				return selectValidFields(fields);
		}

		/**
		 * Collects the declared fields of this class and its ancestors up to
		 * Message or ProtocolElement, with the ancestors' fields first.
		 */
		static Field[] calculateSerializableFields(Class serializableClass, int numFields)
		{
				// Fields are ordered ancestor first, and only one array is allocated. For C
				// extends B extends A extends ProtocolElement, with C, B and A declaring 1, 3 and
				// 2 fields: calc(C,0) calls calc(B,1), which calls calc(A,4). A allocates 2+4=6
				// slots and fills 0..1. B then starts at 6-(3+1)=2 and fills 2..4. C starts at
				// 6-(1+0)=5 and fills 5.
				Field fields[];
				Class superClass = serializableClass.getSuperclass();
				Field thisClassFields[] = serializableClass.getDeclaredFields();

				// Recursion stops at the class whose direct superclass is Message or
				// ProtocolElement, so neither base class contributes fields.
				if (superClass.equals(
						((messageClass == null) ?
							(messageClass = classForName("com.cisco.ma.service.client.protocol.Message")) :
							messageClass))
					|| superClass.equals(
						((protocolElementClass == null) ?
							(protocolElementClass = classForName("com.cisco.ma.service.client.protocol.ProtocolElement")) :
							protocolElementClass)))
				{
						// numFields here is the count from all descendant levels, so this array is
						// large enough for the whole chain.
						fields = new Field[thisClassFields.length + numFields];
						// the ancestor-most class's fields go at the start
						numFields = 0;
				}
				else
				{
						fields = calculateSerializableFields(superClass, thisClassFields.length + numFields);
						// Whatever slots remain at the end of the array belong to the descendants,
						// so this level's block starts just before them.
						numFields = fields.length - (thisClassFields.length + numFields);
				}

				// getDeclaredFields includes non-public and static fields; selectValidFields
				// removes them afterwards.
				System.arraycopy(thisClassFields, 0, fields, numFields, thisClassFields.length);
				return fields;
		}

		static Field[] selectValidFields(Field fields[])
		{
				// Sized for the worst case in which every field is kept, then trimmed to the kept
				// count at the end.
				Field temp[] = new Field[fields.length];
				int numFields = 0;

				for (int i = 0; i < fields.length; i++)
				{
						Field field = fields[i];
						int modifiers = field.getModifiers();

						/*
						 * We have no use for non-public, static, transient or fields declared in the Object class.
						 */
						if (!(Modifier.isStatic(modifiers) ||
								Modifier.isPublic(modifiers) == false ||
								Modifier.isTransient(modifiers) ||
								field.getDeclaringClass().equals(
									((objectClass == null) ?
										(objectClass = classForName("java.lang.Object")) :
										objectClass))))
						{
								// Accepted types are int, boolean and String, ProtocolElement
								// subtypes that are not Message subtypes, and one-dimensional
								// arrays of byte, int, boolean, String or such ProtocolElement
								// subtypes.
								Class
									fieldType = field.getType(),
									arrayType;

								boolean goodField = true;

								if (fieldType.equals(int.class) ||
										fieldType.equals(boolean.class) ||
										fieldType.equals(
											((stringClass == null) ?
												(stringClass = classForName("java.lang.String")) :
												stringClass)))
								{
										goodField = true;
								}
								else if ((((messageClass == null) ?
													(messageClass = classForName("com.cisco.ma.service.client.protocol.Message")) :
													messageClass)).isAssignableFrom(fieldType))
								{
										// The Message test runs before the ProtocolElement test,
										// so any type assignable to Message is rejected even if
										// the later test would accept it.
										goodField = false;
								}
								else if ((((protocolElementClass == null) ?
													(protocolElementClass = classForName("com.cisco.ma.service.client.protocol.ProtocolElement")) :
													protocolElementClass)).isAssignableFrom(fieldType))
								{
										goodField = true;
								}
								else if (fieldType.isArray())
								{
										// Only the component type is examined, so a nested array
										// such as byte[][] has component byte[], matches no branch
										// and is rejected.
										arrayType = fieldType.getComponentType();

										if (arrayType.equals(byte.class) ||
												arrayType.equals(int.class) ||
												arrayType.equals(boolean.class) ||
												arrayType.equals(((stringClass == null) ?
														(stringClass = classForName("java.lang.String")) :
														stringClass)))
										{
												goodField = true;
										}
										else if ((((messageClass == null) ?
																(messageClass = classForName("com.cisco.ma.service.client.protocol.Message")) :
																messageClass)).isAssignableFrom(arrayType))
										{
												goodField = false;
										}
										else if ((((protocolElementClass == null) ?
																(protocolElementClass = classForName("com.cisco.ma.service.client.protocol.ProtocolElement")) :
																protocolElementClass)).isAssignableFrom(arrayType))
										{
												goodField = true;
										}
										else
										{
												goodField = false;
										}
								}
								else
								{
										goodField = false;
								}

								if (goodField == true)
								{
										temp[numFields++] = field;
								}
						}
				}

				// Copies the kept fields into an exact-size array, keeping their order, which sets
				// both the serialization order and the deserialization order.
				Field result[] = new Field[numFields];
				System.arraycopy(temp, 0, result, 0, numFields);
				return result;
		}

		static Field[] _calculateSerializableFields(Class serializableClass)
		{
				// Class.getFields returns only public fields, including inherited ones, in no
				// order guaranteed by Java, unlike the ancestor-first order of
				// calculateSerializableFields.
				Field fields[] = serializableClass.getFields();
				Field temp[] = new Field[fields.length];
				int numFields = 0;

				for (int i = 0; i < fields.length; i++)
				{
						Field field = fields[i];
						int modifiers = field.getModifiers();

						/*
						 * We have no use for non-public, static, transient or fields declared in the Object class.
						 */
						if (!(Modifier.isStatic(modifiers) ||
								Modifier.isPublic(modifiers) == false ||
								Modifier.isTransient(modifiers) ||
								field.getDeclaringClass().equals(
									((objectClass == null) ?
										(objectClass = classForName("java.lang.Object")) :
										objectClass))))
						{
								Class
									fieldType = field.getType(),
									arrayType;

								boolean goodField = true;

								if (fieldType.equals(int.class) ||
										fieldType.equals(boolean.class) ||
										fieldType.equals(
											((stringClass == null) ?
												(stringClass = classForName("java.lang.String")) :
												stringClass)))
								{
										goodField = true;
								}
								else if ((((messageClass == null) ?
													(messageClass = classForName("com.cisco.ma.service.client.protocol.Message")) :
													messageClass)).isAssignableFrom(fieldType))
								{
										goodField = false;
								}
								else if ((((protocolElementClass == null) ?
													(protocolElementClass = classForName("com.cisco.ma.service.client.protocol.ProtocolElement")) :
													protocolElementClass)).isAssignableFrom(fieldType))
								{
										goodField = true;
								}
								else if (fieldType.isArray())
								{
										arrayType = fieldType.getComponentType();

										if (arrayType.equals(byte.class) ||
												arrayType.equals(int.class) ||
												arrayType.equals(boolean.class) ||
												arrayType.equals(((stringClass == null) ?
														(stringClass = classForName("java.lang.String")) :
														stringClass)))
										{
												goodField = true;
										}
										else if ((((messageClass == null) ?
																(messageClass = classForName("com.cisco.ma.service.client.protocol.Message")) :
																messageClass)).isAssignableFrom(arrayType))
										{
												goodField = false;
										}
										else if ((((protocolElementClass == null) ?
																(protocolElementClass = classForName("com.cisco.ma.service.client.protocol.ProtocolElement")) :
																protocolElementClass)).isAssignableFrom(arrayType))
										{
												goodField = true;
										}
										else
										{
												goodField = false;
										}
								}
								else
								{
										goodField = false;
								}

								if (goodField == true)
								{
										temp[numFields++] = field;
								}
						}
				}

				Field result[] = new Field[numFields];
				System.arraycopy(temp, 0, result, 0, numFields);
				return result;
		}

		/**
		 * Returns the fields to serialize, in serialization order.
		 */
		abstract Field[] getSerializableFields();

		/**
		 * Converts an ASCII string into a zero-terminated byte array.
		 */
  	private final byte[] stringToBytes(String param)
  	{
    		char[] chars = param.toCharArray();
    		// One extra byte is left as 0, so "AB" becomes three bytes: the two characters
    		// followed by the zero terminator.
    		byte[] bytes = new byte[param.length() + 1];

    		for (int iByte = 0, iChar = 0; iChar < chars.length; iChar++)
				{
					  char curChar = chars[iChar];
					  // Each char is cut to its low 8 bits, so characters above 0xFF do not
					  // survive the round trip.
					  bytes[iByte++] = (byte) (curChar & 0xFF);
    		}
    		return bytes;
  	}

		/**
		 * Converts a zero-terminated byte array to an ASCII string.
		 */
    private final String bytesToString(byte[] srcArray, int srcOffset, int srcLen)
    {
    		// srcLen counts the terminator, so the last byte is dropped; the bytes are decoded
    		// with the platform default charset.
    		return new String(srcArray, srcOffset, srcLen - 1);
    }

		/**
		 * Checks that a region of the given length starting at offset lies
		 * inside the array.
		 */
		private static boolean isWithin(byte[] srcArray, int offset, int length)
		{
				// Comparing offset with length subtracted from the array length avoids the int
				// overflow that offset+length could cause. Example: a 16-byte array with offset 10
				// and length 6 passes, because 10 <= 10.
				return offset >= 0 && length >= 0 && offset <= srcArray.length - length;
		}

		/**
		 * Checks that an array region lies inside the source array and can hold
		 * count elements of elemSize bytes each.
		 */
		private static boolean isValidArray(byte[] srcArray, int varOffset, int varLen, int count, int elemSize)
		{
				// The product is taken in long so a huge count cannot wrap around and pass the
				// check. Example: count 3 with elemSize 4 needs varLen of at least 12.
				return isWithin(srcArray, varOffset, varLen) && count >= 0 &&
						(long) count * elemSize <= varLen;
		}
	
		/**
		 * deserialize creates nested elements with Class.newInstance, which needs an accessible
		 * no-argument constructor.
		 */
		public ProtocolElement() { }		

		/**
		 * Creates a Serializer that can be used to serialize
		 * the class.
		 */
		final Serializer createSerializer()
			throws SerializationException
		{
				try
				{
						// The parameters are added in this field order, and deserialize reads the
						// fields in the same order, so the two must stay aligned.
						Field fields[] = getSerializableFields();

						// The Serializer holds exactly one slot per field; each branch below
						// either fills one slot or sets cantSerialize.
						Serializer serializer = new Serializer(fields.length);

						for (int i = 0; i < fields.length; i++)
						{
								Field field = fields[i];
								Class fieldType = field.getType();
								String cantSerialize = null;

								try
								{
				 						if (fieldType.isPrimitive())
										{
										    if (fieldType.equals(int.class))
												{
												    	// An int takes one 4-byte fixed slot.
												    	serializer.addParam(field.getInt(this));
												}
										    else if (fieldType.equals(boolean.class))
												{
												    	// A boolean is written as the int 1 or 0.
												    	serializer.addParam(field.getBoolean(this));
												}
												else
												{
														cantSerialize =
																"cannot serialize fields of type " + fieldType;
												 }
										}
										else
										{
												Object fieldObject = field.get(this);

												{
														// A null String is passed through and written with
														// length 0.
														if (fieldType.equals(
															((stringClass == null) ?
																(stringClass = classForName("java.lang.String")) :
																stringClass)))
										   			{
														    serializer.addParam((String) fieldObject);
												    }
														else if (fieldType.equals(
																												(	(messageClass == null) ?
																												(messageClass = classForName("com.cisco.ma.service.client.protocol.Message")) :
																												messageClass)))
														{
														    cantSerialize =
														              "messages cannot be embedded in other messages";
						      			    }
														else if ((((protocolElementClass == null) ?
																												(protocolElementClass = classForName("com.cisco.ma.service.client.protocol.ProtocolElement")) :
																												protocolElementClass)).isAssignableFrom(fieldType))
														{
														    	// A null element yields a descriptor with length 0
														    	// and no nested data.
														    	serializer.addParam((ProtocolElement) fieldObject);
														}
														else if (fieldType.isArray())
														{
																Class arrayType = fieldType.getComponentType();

																if (arrayType.equals(byte.class))
																{
																		// byte[] is checked before the other primitive
																		// arrays because it is copied raw instead of being
																		// encoded as 4-byte values.
																		serializer.addParam((byte[]) fieldObject);
																}
																else if (arrayType.isPrimitive())
																{
																		if (arrayType.equals(int.class))
																	    {
  																			serializer.addParam((int[]) fieldObject);
																	    }
																	    else if (arrayType.equals(boolean.class))
																	    {
																			    serializer.addParam((boolean[]) fieldObject);
																	    }
																			else
																                cantSerialize =
																                        "cannot serialize arrays of type " +
																                                arrayType;
																	}
																	else if (arrayType.equals(((stringClass == null) ?
																		   (stringClass = classForName("java.lang.String")) :
																		   stringClass)))
																	{
																	    // Each String becomes a zero-terminated byte array
																	    // and is then handled like byte[][].
																	    serializer.addParam((String[]) fieldObject);
																	}
																	else if (arrayType.equals(
																													(	(messageClass == null) ?
																													(messageClass = classForName("com.cisco.ma.service.client.protocol.Message")) :
																												  messageClass)))
																	{
																	 	  cantSerialize = "cannot serialize arrays of Messages";
					 													}
					 												else if ((((protocolElementClass == null) ?
																						(protocolElementClass = classForName("com.cisco.ma.service.client.protocol.ProtocolElement")) :
																						protocolElementClass)).isAssignableFrom(arrayType))
					 												{
																	    serializer.addParam((ProtocolElement[]) fieldObject);
																	}
																	else if (arrayType.isArray() && arrayType.getComponentType().equals(byte.class))
																	{
																	    // Reached only when getSerializableFields returns
																	    // fields that selectValidFields would have rejected.
																	    serializer.addParam((byte[][]) fieldObject);
				 												}
				 												else
				 													  cantSerialize = "cannot serialize arrays of type " +
																        arrayType;
																}
																else
												        cantSerialize = "cannot serialize fields of type " + fieldType;
										    }
											}

								}
								catch (IllegalAccessException e)
								{
										// The access failure is reported through the same
										// per-field SerializationException as type errors.
										cantSerialize = e.getMessage();
								}

								if (cantSerialize != null)
								{
								    throw new SerializationException(this, field, cantSerialize);
								}
						}

						return serializer;
				}
				catch (Exception e)
				{
				    // SerializationException passes through unchanged, while any other exception
				    // is wrapped without field information.
				    if (e instanceof SerializationException)
								throw (SerializationException) e;

				    throw new SerializationException(this, e.getMessage());
				}
	  }

		/**
		 * numFixedBytes bounds the fixed part to read starting at srcOffset; offsets stored in
		 * that part are used as absolute indexes into srcArray, matching what Serializer.serialize
		 * writes into its destination array.
		 */
		public void deserialize(byte srcArray[], int srcOffset, int numFixedBytes)
		    throws DeserializationException
		{
				try {
						int curOffset = srcOffset;
						Field fields[] = getSerializableFields();
						String cantDeserialize = null;

	    			// Reading stops once numFixedBytes are used up, so a shorter record leaves
	    			// later fields as they were. Example: with int fields a, b and c and
	    			// numFixedBytes 8, only a and b are read.
	    			for (int i = 0; i < fields.length && curOffset - srcOffset < numFixedBytes; i++)
						{
	  		  			Field field = fields[i];
							Class fieldType = field.getType();
							cantDeserialize = null;

							try
							{
			    				if (fieldType.isPrimitive())
									{
									    if (fieldType.equals(int.class))
											{
								  				// An int field takes one 4-byte slot.
								  				int val = Endian.fromSwappedArray(srcArray, curOffset);
								  				field.setInt(this, val);
								  				curOffset += 4;
											}
									    else if (fieldType.equals(boolean.class))
											{
						        		int val = Endian.fromSwappedArray(srcArray, curOffset);

						        		// 1, -1 and 0 are the only accepted encodings. The cursor
						        		// still moves past the slot before an error is thrown at
						        		// the end of the field.
						        		if (val == QBE_TRUE || val == QBE_TRUE2 || val == QBE_FALSE)
						        		{
						            		field.setBoolean(this, (val != QBE_FALSE));
						        		}
												else
						        		{
						            		cantDeserialize =
						                		"Invalid boolean value: " + Integer.toHexString(val);
						        		}

						        		curOffset += 4;
									    }
											else
									    {
						        		cantDeserialize =
						            	"cannot deserialize fields of type " + fieldType;
	    								}
			    				}
									else
									{
			    					// Every non-primitive field begins with an absolute offset
			    					// into the variable data and a byte length.
			    					int varOffset = Endian.fromSwappedArray(srcArray, curOffset);
			    					curOffset += 4;

	        						int varLen = Endian.fromSwappedArray(srcArray, curOffset);
			    					curOffset += 4;

			    					if (fieldType.isArray())
			    					{
												Class arrayType = fieldType.getComponentType();

												if (arrayType.equals(byte.class))
												{
				 			   				// Length 0 marks a null array. The field keeps its
				 			   				// current value, and the 8 fixed bytes have already
				 			   				// been consumed.
				 			   				if (varLen == 0)
					    					    continue;

				    					    // The region is checked before copying, so a corrupt
				    					    // offset or length gives a DeserializationException
				    					    // rather than an index error.
				    					    if (!isWithin(srcArray, varOffset, varLen))
				    					        throw new DeserializationException(this, field, curOffset, "invalid array bounds");

				    					    byte[] byteArray = new byte[varLen];
											System.arraycopy(srcArray, varOffset, byteArray, 0,varLen);
				    					    field.set(this, byteArray);
			    					}
											else
										  {
							    				// The element count is read before any early
							    				// continue, so the fixed cursor stays aligned with
							    				// the 12-byte slot PrimitiveArrayParameter and
							    				// ByteArrayArrayParameter write.
							    				int count = Endian.fromSwappedArray(srcArray, curOffset);
							    				curOffset += 4;

							    				if (arrayType.equals(int.class))
													{
								    				if (varLen == 0)
														continue;

								    				// Each int element takes 4 bytes. Example: count 3
								    				// requires varLen of at least 12.
								    				if (!isValidArray(srcArray, varOffset, varLen, count, 4))
								    					throw new DeserializationException(this, field, curOffset, "invalid array bounds");

								    				int[] intArray = new int[count];
								    				for (int iInt = 0; iInt < count; iInt++)
								    				{
								  		  			// varOffset is a local copy, so advancing it walks
								  		  			// the elements without moving the fixed cursor.
								  		  			intArray[iInt] = Endian.fromSwappedArray(srcArray, varOffset);
								  		  			varOffset += 4;
													}

								    				field.set(this, intArray);
							    				}
													else if (arrayType.equals(boolean.class))
													{
								    				if (varLen == 0)
															continue;

								    				if (!isValidArray(srcArray, varOffset, varLen, count, 4))
								    					throw new DeserializationException(this, field, curOffset, "invalid array bounds");

								    				boolean[] boolArray = new boolean[count];
								    				for (int iBool = 0; iBool < count; iBool++)
								    				{
								        			int val = Endian.fromSwappedArray(srcArray, varOffset);

								        			if (val == QBE_TRUE || val == QBE_TRUE2 || val == QBE_FALSE)
								        			{
									    					boolArray[iBool] = (val != QBE_FALSE);
								        			}
															else
								        			{
								            				// The loop stops at the first bad value, and
								            				// cantDeserialize causes the exception after this
								            				// field is processed.
								            				cantDeserialize =
								                "Invalid boolean value: " + Integer.toHexString(val);
								        	  			break;
								        			}

								        			varOffset += 4;
														}

														field.set(this, boolArray);
							    				}
													else if (arrayType.equals(
														((stringClass == null) ?
															(stringClass = classForName("java.lang.String")) :
															stringClass)))
													{
								    				if (varLen == 0)
														continue;

				    									// Each String element has an 8-byte descriptor
				    									// (offset, length) in the variable data, as written
				    									// by ByteArrayArrayParameter.
				    									if (!isValidArray(srcArray, varOffset, varLen, count, 8))
				    										throw new DeserializationException(this, field, curOffset, "invalid array bounds");

				    									String[] strArray = new String[count];

								    				for (int iStr = 0; iStr < count; iStr++)
								    				{
								      				int strOffset = Endian.fromSwappedArray(srcArray, varOffset);
								      				varOffset += 4;

								      				int strLen = Endian.fromSwappedArray(srcArray, varOffset);
								      				varOffset += 4;

								  		  			// strLen includes the terminator, which
								  		  			// bytesToString drops.
								  		  			strArray[iStr] = bytesToString(srcArray, strOffset, strLen);
														}
								    				field.set(this, strArray);
							    				}
					    						else if (((messageClass == null) ?
					        						(messageClass = classForName("com.cisco.ma.service.client.protocol.Message")) :
					        						messageClass).isAssignableFrom(arrayType))
													{
								        		cantDeserialize = "cannot deserialize embedded Messages";
							    				}
													else if (((protocolElementClass == null) ?
					        						(protocolElementClass = classForName("com.cisco.ma.service.client.protocol.ProtocolElement")) :
					        						protocolElementClass).isAssignableFrom(arrayType))
													{
								    				// Element arrays carry a fourth slot with the fixed
								    				// size of each element. It is read before the
								    				// zero-length check so the cursor stays on the
								    				// 16-byte layout.
								    				int sizeFixed = Endian.fromSwappedArray(srcArray, curOffset);
								    				curOffset += 4;

														if (varLen == 0)
																continue;

								    				// The elements' fixed parts lie back to back, so
								    				// count times sizeFixed must fit in varLen; the size
								    				// is raised to at least 1 so the count is still
								    				// bounded when sizeFixed is 0. Example: 2 elements
								    				// of 12 bytes need 24.
								    				if (!isValidArray(srcArray, varOffset, varLen, count, Math.max(sizeFixed, 1)))
								    					throw new DeserializationException(this, field, curOffset, "invalid array bounds");

								    				// Array.newInstance builds an array of the field's
								    				// exact component type, so field.set accepts it.
								    				ProtocolElement[] elemArray = (ProtocolElement[]) Array.newInstance(arrayType, count);

								    				for (int iElem = 0; iElem < count; iElem++)
														{
								      				// Each element needs an accessible no-argument
								      				// constructor; an InstantiationException is reported
								      				// against this field.
								      				ProtocolElement element = (ProtocolElement) arrayType.newInstance();

						        					try
									     			{
									    					element.deserialize(srcArray, varOffset, sizeFixed);
								        			}
						        					catch (DeserializationException e)
								        			{
							        						// The nested error is wrapped with this class's
							        						// name; the inner field and offset remain only in
							        						// the message text.
							        						throw new DeserializationException(
													                getClass().getName() + ": nested exception: " +
							                   		e.getMessage());
							        				}

							        				// Each element's fixed part follows the previous
							        				// one; its variable data is reached through offsets
							        				// inside that fixed part.
							        				varOffset += sizeFixed;
							        				elemArray[iElem] = element;
							     				}

								    				field.set(this, elemArray);
							    				}
													else
													{
							        				cantDeserialize = 
							            	"cannot deserialize field \"" + field.getName() +
							            	"\" of type " + fieldType;
							    				}
								    		}
											}
						    			else if (fieldType.equals(((stringClass == null) ?
							        	(stringClass = classForName("java.lang.String")) :
							        	stringClass)))
											{
														// A null String is written with length 0, while ""
														// is written with length 1 for its terminator, so
														// length 0 leaves the field unchanged.
														if(varLen == 0)
																continue;

														field.set(this, bytesToString(srcArray, varOffset, varLen));
											}
											else if (((messageClass == null) ?
					        						(messageClass = classForName("com.cisco.ma.service.client.protocol.Message")) :
					        						messageClass).isAssignableFrom(fieldType))
											{
				        						cantDeserialize = "cannot deserialize embedded Messages";
							    		}
											else if (((protocolElementClass == null) ?
					        						(protocolElementClass = classForName("com.cisco.ma.service.client.protocol.ProtocolElement")) :
					        						protocolElementClass).isAssignableFrom(fieldType))
											{
							      			// A nested element's third slot is its fixed size,
							      			// read before the zero-length test to keep the cursor
							      			// aligned.
							      			int sizeFixed = Endian.fromSwappedArray(srcArray, curOffset);
							      			curOffset += 4;

									    		if (varLen == 0)
													continue;

	    										// Instantiated from the declared field type, so that
	    										// type must be a concrete class with an accessible
	    										// no-argument constructor.
	    										ProtocolElement element = (ProtocolElement) fieldType.newInstance();

									    		try
										    	{
									        		element.deserialize(srcArray, varOffset, sizeFixed);
									    		}
													catch (DeserializationException e)
									    		{
						        					throw new DeserializationException(
						                		getClass().getName() + ": nested exception: " +
						                		e.getMessage());
						    					}

													field.set(this, element);
											}
		    								else
											{
					        				cantDeserialize =
					            			"cannot deserialize field \"" + field.getName() +
					            			"\" of type " + fieldType;
											}
			    				}

			    				// The reported offset is the cursor after this field's fixed
			    				// slots.
			    				if (cantDeserialize != null)
			    				{
											throw new DeserializationException(this, field, 
		          						curOffset, cantDeserialize);
			    				}
							}
							catch (IllegalAccessException iae)
							{
		    					throw new DeserializationException(this, field, curOffset, iae.toString());
							}
							catch (InstantiationException ie)
							{
			    					throw new DeserializationException(this, field, curOffset, ie.toString());
							}
						}
				}
				catch (Exception e)
				{
						// Other failures, such as errors from reading past the end of srcArray,
						// are wrapped without field details.
						if (e instanceof DeserializationException)
								throw (DeserializationException) e;

						throw new DeserializationException(this, e.toString());
				}
		}

		private static String getPadding(int numChars)
		{
				StringBuffer pad = new StringBuffer(numChars);

				for (int i = 0; i < numChars; i++)
				{
						pad.append(' ');
				}

				return pad.toString();
		}

		public String toString()
		{
				// The top level starts already indented by INDENT_CHARS, and nested elements add
				// one more INDENT_CHARS at each level.
				return toString(INDENT_CHARS);
		}

		private String toString(String indentChars)
		{
				Class thisClass = getClass();
				StringBuffer buf = new StringBuffer();

				buf.append(thisClass.getName());
				buf.append(" {");
				buf.append(EOL);

				// A first pass finds the longest name so the '=' signs line up.
				int maxFieldNameLen = 0;
				Field fields[] = getSerializableFields();

				for (int i = 0; i < fields.length; i++)
				{
					  Field field = fields[i];
				
						if (Modifier.isPublic(field.getModifiers()))
						{
								int curFieldNameLen = field.getName().length();

								if (maxFieldNameLen < curFieldNameLen)
								{
										maxFieldNameLen = curFieldNameLen;
								}
						}
				}

				for (int i = 0; i < fields.length; i++)
				{
						Field field = fields[i];

						if (Modifier.isPublic(field.getModifiers()))
						{
								buf.append(indentChars);

								String name = field.getName();
								buf.append(name);
								// The longest name gets one space. Example: with names "id" and
								// "count", "id" is followed by 4 spaces.
								buf.append(getPadding(maxFieldNameLen - name.length() + 1));

								buf.append("= ");

								Object o;

								try
								{
										o = field.get(this);
								}
								catch (IllegalAccessException e)
								{
										buf.append("<NO ACCESS>");
										buf.append(EOL);
										continue;
								}

								Class fieldType = field.getType();

								if ((o != null) && fieldType.isArray())
								{
										Class componentType = fieldType.getComponentType();
										int arrLen = 0;

										if (componentType.equals(byte.class))
										{
												byte[] arr = (byte[]) o;

												arrLen = arr.length;
												buf.append(arrLen);
												buf.append("@[");

												if (arrLen != 0)
												{
														for (int j = 0; j < arrLen; j++)
														{
																// The mask removes sign extension. Example: byte -1
																// shifted right by 4 stays -1, the mask gives 15,
																// and it prints as "FF".
																int hiByte = ( arr[j] >> 4 ) & 0x0F;
																int loByte = arr[j] & 0x0F;

																buf.append(hex[hiByte]);
																buf.append(hex[loByte]);
																buf.append(",");
														}

														buf.append(EOL);
												}
										}
										else if (componentType.equals(int.class))
										{
												int[] arr = (int[]) o;

												arrLen = arr.length;
												buf.append(arrLen);
												buf.append("@[");

												if (arrLen != 0)
												{
														for (int j = 0; j < arrLen; j++)
														{
																buf.append(arr[j]);
																buf.append(",");
														}

														buf.append(EOL);
												}
										}
										else if (componentType.equals(boolean.class))
										{
												boolean[] arr = (boolean[]) o;

												arrLen = arr.length;
												buf.append(arrLen);
												buf.append("@[");

												if (arrLen != 0)
												{
														for (int j = 0; j < arrLen; j++)
														{
																buf.append(arr[j]);
																buf.append(",");
														}

														buf.append(EOL);
												}
										}
										else				
										{
											  // Covers String arrays and ProtocolElement arrays;
											  // each element is written on its own line.
											  Object[] arr = (Object[]) o;

												arrLen = arr.length;
												buf.append(arrLen);
												buf.append("@[");

							    				if (arr != null)
								    			{
														String newIndentChars = null;

														// Only ProtocolElement elements are rendered with
														// the deeper indent; other elements use their own
														// toString.
														if (((protocolElementClass == null) ?
															(protocolElementClass = classForName("com.cisco.ma.service.client.protocol.ProtocolElement")) :
															protocolElementClass).isAssignableFrom(
															fieldType.getComponentType()))
														{
															  newIndentChars =
																indentChars + INDENT_CHARS;
														}

												    buf.append(EOL);

														for (int j = 0; j < arrLen; j++)
														{
														    // only ProtocolElement arrays have nested indentation
														    if (arr[j] != null && (newIndentChars != null))
																{
				      										buf.append(((ProtocolElement) arr[j]).toString(newIndentChars));
														    }
																else				
														    {
				      										buf.append(arr[j]);
														    }

														    buf.append(",");
														    buf.append(EOL);
												    }
								    			}
								    		}

										    // An empty array is closed as "0@[]".
										    if (arrLen == 0)
												{
														buf.append("]");
														buf.append(EOL);
										    }
												else
												{
														// A non-empty array always ends with a comma
														// followed by EOL, and that comma becomes ']'.
														// Example: int[]{1,2} renders as "2@[1,2]".
														buf.setCharAt(buf.length() - (EOL_LEN + 1), ']');
												}
								    }
								    else
								    {
										  	// Null values, including null arrays, reach this
										  	// branch and are appended as "null".
										  	if ((o != null) && (((protocolElementClass == null) ?
							                (protocolElementClass = classForName("com.cisco.ma.service.client.protocol.ProtocolElement")) :
							                protocolElementClass).isAssignableFrom(fieldType)))
										  	{
										      	buf.append(((ProtocolElement) o).toString(indentChars + INDENT_CHARS));
										  	}
												else
										  	{
										      	buf.append(o);
										  	}

										  	buf.append(EOL);
								   	}
					 		}
					 }

					 // The closing brace takes the caller's indent, so the top-level '}' is
					 // indented by INDENT_CHARS.
					 buf.append(indentChars);
					 buf.append("}");

					 return buf.toString();
			}

			static Class classForName(String className)
			{
					try
					{
				    	return Class.forName(className);
		  	  	}
						catch (ClassNotFoundException e)
		      	{
			    			// Turns the checked exception into an Error, so callers need no throws
			    			// clause and catch(Exception) blocks do not catch it.
			    			throw new NoClassDefFoundError(e.getMessage());
			  	}
			}

	    /**
	     * Inner class for serializing a given class to a byte array.
	     */
			final class Serializer
			{	
					/**
					 * Running totals of the fixed and variable bytes of all added parameters; the
					 * destination array must hold their sum starting at the write offset.
					 */
					int numFixedBytes = 0, numVariableBytes = 0;
					/**
					 * Sized to the field count by the constructor; parameters are written in the
					 * order they were added.
					 */
					final SerializableParameter params[];
					/**
					 * Index of the next free slot in params; each addParam call moves it up by
					 * one.
					 */
					int curParam = 0;

					int getNumFixedBytes()
					{
							return numFixedBytes;
					}

					int getNumVariableBytes()
					{
							return numVariableBytes;
					}

					Class getSerializedType() 
					{
							// ProtocolElementArrayParameter compares this value to require that
							// all array elements have the same concrete class.
							return ProtocolElement.this.getClass();
					}
					
  				abstract class SerializableParameter
					{
				    	/**
				    	 * Each parameter writes exactly getNumFixedBytes bytes at destOffset and
				    	 * getNumVariableBytes bytes at destVarOffset, and the Serializer moves
				    	 * both cursors by these amounts.
				    	 */
				    	abstract int getNumFixedBytes();
							abstract int getNumVariableBytes();
							abstract void serialize(byte[] destArray, int destOffset,
													            int destVarOffset)
						 			throws SerializationException;

				    	final void serialize(byte[] destArray, int destOffset)
								throws SerializationException
				    	{
								// Any variable data written through this overload starts at index
								// 0 of destArray.
								serialize(destArray, destOffset, 0);
				    	}
					}

		    	final class IntegerParameter extends SerializableParameter
					{
				    	final int param;

				    	IntegerParameter(int param)
							{
				        		this.param = param;
				    	}

				    	int getNumFixedBytes()
							{
				        		// Four bytes holding the value itself, with no variable data;
				        		// booleans also use this form.
				        		return 4;
				    	}

				    	int getNumVariableBytes()
							{
				        		return 0;
				    	}

				    	void serialize(byte[] destArray, int destOffset, int destVarOffset)
								throws SerializationException
				    	{
				        		Endian.toSwappedArray(param, destArray, destOffset);
				    	}

							
		    	}

		    	final class ProtocolElementParameter extends SerializableParameter
					{
				    	final Serializer param;

							ProtocolElementParameter(ProtocolElement param)
								throws SerializationException
							{
				        		// The nested Serializer is built at once, so its sizes are known
				        		// before the outer totals are summed.
				        		this.param =
				            		(param != null) ? param.createSerializer() : null;
				    	}

				    	int getNumFixedBytes()
							{
								// The fixed slots are offset, total nested length and nested fixed
								// size, in the order deserialize reads them.
								return 3 * 4;
				    	}

				    	int getNumVariableBytes()
							{
				        		// The whole nested record, fixed and variable, lives in the outer
				        		// variable area. Example: a nested element with two int fields
				        		// adds 8.
				        		return (param != null) ?
				            		(param.getNumFixedBytes() + param.getNumVariableBytes()) : 0;
				    	}

				    	void serialize(byte[] destArray, int destOffset, int destVarOffset)
								throws SerializationException
				    	{
							    	int curOffset = destOffset;
				    		  int curVarOffset = destVarOffset;

			    				Endian.toSwappedArray(curVarOffset, destArray, curOffset);
			    				curOffset += 4;

				        	Endian.toSwappedArray(getNumVariableBytes(), destArray, curOffset);
				        	curOffset += 4;

			        		Endian.toSwappedArray(
			            	(param != null) ? param.getNumFixedBytes() : 0, destArray, curOffset);
			        	curOffset += 4;

			        	if (param != null)
							    {
			            		// The nested fixed part goes at curVarOffset, and its variable
			            		// data follows directly after it through Serializer.serialize's
			            		// two-argument form.
			            		param.serialize(destArray, curVarOffset);
			        		}
				    	}	
		    	}

			    final class ByteArrayParameter extends SerializableParameter
					{
			        	final byte[] element;

				    	ByteArrayParameter(byte param[])
							{
				        	element = param;
				    	}

					  	int getNumFixedBytes()
							{
				        		// Offset and length only, which matches the 8 bytes deserialize
				        		// reads for String and byte[] fields.
				        		return 2 * 4;
				    	}

					  	int getNumVariableBytes()
							{
				        		// A null array reports 0 bytes, which deserialize reads as "leave
				        		// the field unchanged".
				        		return (element != null) ? element.length : 0;
				    	}

			    		void serialize(byte[] destArray, int destOffset, int destVarOffset)
								throws SerializationException
				    	{
			        		int curOffset = destOffset;
				        	int curVarOffset = destVarOffset;
				
				        	Endian.toSwappedArray(curVarOffset, destArray, curOffset);
				        	curOffset += 4;

				        	Endian.toSwappedArray(getNumVariableBytes(), destArray, curOffset);
				        	curOffset += 4;

			        		// For null, the offset and zero length are still written, so the fixed
			        		// layout does not change.
			        		if (element != null)
							    {
			            		System.arraycopy(element, 0, destArray, curVarOffset, element.length);
							    }
				    	}
	    		}

			    final class PrimitiveArrayParameter extends SerializableParameter
					{
			        	final byte[] element; 
			        	final int count;

			    	 	PrimitiveArrayParameter(byte[] param, int count)
							{
			            	element = param;
			           	this.count=count;
			    	 	}

					  	int getNumFixedBytes()
							{
			        		// Offset, byte length and element count, matching the 12 bytes
			        		// deserialize reads for int[] and boolean[].
			        		return 3 * 4;
				    	}

					  	int getNumVariableBytes()
							{
			        		return (element != null) ? element.length : 0;
				    	}

			    		void serialize(byte[] destArray, int destOffset, int destVarOffset)
								throws SerializationException
				    	{
			        		int curOffset = destOffset;
				        	int curVarOffset = destVarOffset;

				        	Endian.toSwappedArray(curVarOffset, destArray, curOffset);
				        	curOffset += 4;

				        	Endian.toSwappedArray(getNumVariableBytes(), destArray, curOffset);
				        	curOffset += 4;

					        // The count is stored separately because deserialize sizes the new
					        // array from it and checks it against the byte length.
					        Endian.toSwappedArray(count, destArray, curOffset);
					        curOffset += 4;

			        		if (element != null)
							    {
			            		System.arraycopy(element, 0, destArray, curVarOffset, element.length);
						    }
							}
			    }

			    final class ProtocolElementArrayParameter extends SerializableParameter
					{
			       	/**
			       	 * sizeFixedBytes is the shared fixed size of every element;
			       	 * numVariableVariableBytes sums the elements' own variable data.
			       	 */
			       	int sizeFixedBytes, numVariableVariableBytes = 0;
				    	final Serializer elements[];

			    		ProtocolElementArrayParameter(ProtocolElement param[])
							throws SerializationException
				    	{
			        		if (param == null)
							    {
			            		elements = null;
			            		return;
			        		}

				        	// A null element fails on createSerializer, so every entry must be
				        	// present.
				        	elements = new Serializer[param.length];
				
									Class componentType = null;
									// The first element's class becomes the required class for
									// every other element.
									if (param.length > 0)
											componentType = param[0].getClass(); 
									
			        		for (int i = 0; i < param.length; i++)
							    {
			          				Serializer element = param[i].createSerializer();
			         
								// The size is taken from the first element that reports a nonzero
								// fixed size.
								if (sizeFixedBytes == 0)
				            	sizeFixedBytes = element.getNumFixedBytes();

			          		// Elements are laid out at sizeFixedBytes strides and rebuilt from one
			          		// component type, so a different concrete class is rejected.
			          		if (element.getSerializedType() != componentType)
								    {
						         	throw new SerializationException(element,
						                "element is not the same type as the rest of the array");
						        }

						        elements[i] = element;
						        numVariableVariableBytes += element.getNumVariableBytes();
							}
				    	}

				    	int getNumFixedBytes()
							{
						        return 4 * 4;
				    	}

			    		int getNumVariableBytes()
							{
				        	// All fixed parts come first, then all variable data. Example: 3
				        	// elements of 8 fixed and 4 variable bytes give 3*8+12=36.
				        	return (elements == null) ? 0 :
		        				(sizeFixedBytes * elements.length + numVariableVariableBytes);
				    	}

			    		void serialize(byte[] destArray, int destOffset, int destVarOffset)
							throws SerializationException
				    	{
			        		int curOffset = destOffset;
				        	int curVarOffset = destVarOffset;
				        	int curVarVarOffset = 0;

			        		if (elements != null)
							    {
				            	// Element variable data starts right after the block of element
				            	// fixed parts.
				            	curVarVarOffset = destVarOffset + sizeFixedBytes * elements.length;
							}

				        	Endian.toSwappedArray(curVarOffset, destArray, curOffset);
				        	curOffset += 4;

			        		Endian.toSwappedArray(getNumVariableBytes(), destArray, curOffset);
			        		curOffset += 4;

			        		Endian.toSwappedArray(
			            	(elements != null) ? elements.length : 0, destArray, curOffset);
				        	curOffset += 4;

				        	// The fourth slot carries the per-element fixed size, which
				        	// deserialize passes to each element as its numFixedBytes. An empty
				        	// array writes 0 here and has length 0, so deserialize leaves the
				        	// field unchanged.
				        	Endian.toSwappedArray(sizeFixedBytes, destArray, curOffset);
			        		curOffset += 4;

			        		if (elements != null)
							    {
			            		for (int i = 0; i < elements.length; i++)
					        	{
			                		Serializer element = elements[i];
			                		// Each element writes its fixed part at its stride position,
			                		// with its variable data at the shared running offset.
			                		element.serialize(destArray, curVarOffset, curVarVarOffset);

			                		curVarOffset += sizeFixedBytes;
			                		curVarVarOffset += element.getNumVariableBytes();
							    }
			        		}
	    		}
			}

	    	final class ByteArrayArrayParameter extends SerializableParameter
			 	{
		       	/**
		       	 * numVariableFixedBytes is an 8-byte (offset, length) descriptor per element; the
		       	 * element bytes follow after this table.
		       	 */
		       	final int numVariableFixedBytes;
			    	int numVariableVariableBytes = 0;
			    	final byte[][] elements;

		    		ByteArrayArrayParameter(byte[][] param)
				    {
		        		elements = param;

		        		if (param == null)
				        {
		            		numVariableFixedBytes = 0;
		            		return;
		        		}

		        		for (int i = 0; i < param.length; i++)
						    {
		            		// A null entry fails here, so every inner array must be present.
		            		numVariableVariableBytes += param[i].length;
				        }

			        	// Example: two elements need 16 bytes of descriptors before any element
			        	// data.
			        	numVariableFixedBytes = param.length * 2 * 4;
			    	}

				    int getNumFixedBytes()
				    {
				    		return 3 * 4;
				    }

			    	int getNumVariableBytes()
						{
			        		return numVariableFixedBytes + numVariableVariableBytes;
				    }

			    	void serialize(byte[] destArray, int destOffset, int destVarOffset)
							throws SerializationException
					  {
			        		int curOffset = destOffset;
				        	int curVarOffset = destVarOffset;
				        	// Element data starts just past the descriptor table. Example: with
				        	// two strings, "A" (2 bytes with terminator) and "BC" (3 bytes), the
				        	// table takes 16 bytes, data begins at +16, the second string sits at
				        	// +18, and the total length is 21.
				        	int curVarVarOffset = destVarOffset + numVariableFixedBytes;

				        	Endian.toSwappedArray(curVarOffset, destArray, curOffset);
				        	curOffset += 4;

			        		Endian.toSwappedArray(getNumVariableBytes(), destArray, curOffset);
			        		curOffset += 4;

			        		Endian.toSwappedArray(
			            	(elements != null) ? elements.length : 0, destArray, curOffset);
				        	curOffset += 4;

				    			if (elements != null)
					    		{
			            		for (int i = 0; i < elements.length; i++)
					        	{
			                		byte[] element = elements[i];

			                		// Each descriptor stores the absolute offset of its element's
			                		// bytes, which deserialize follows directly.
			                		Endian.toSwappedArray(curVarVarOffset, destArray, curVarOffset);
				                	curVarOffset += 4;

			                		Endian.toSwappedArray(element.length, destArray, curVarOffset);
				                	curVarOffset += 4;

			                		System.arraycopy(element, 0, destArray, curVarVarOffset,
			                    	element.length);

			                		curVarVarOffset += element.length;
							    }
							}
						}
	    }

	    Serializer(int numParams) 
			{
				// The caller must add exactly numParams parameters before calling serialize,
				// because every slot is visited.
				params = new SerializableParameter[numParams];
	    }
	
		    void addParam(SerializableParameter param)
			{
					// These totals decide where the variable area begins and how large the
					// destination array must be.
					numFixedBytes += param.getNumFixedBytes();
				    numVariableBytes += param.getNumVariableBytes();
				    params[curParam++] = param;
				}

			    void addParam(int param)
					{ 
					addParam(new IntegerParameter(param));
		    }

		   	void addParam(boolean param)
					{
					// Booleans are written with the same constants deserialize accepts.
					addParam(param ? QBE_TRUE : QBE_FALSE);
		    	}

			    void addParam(String param)
				{
						// The terminator is included in the length, so an empty string still has
						// length 1 and stays different from null.
						addParam(new ByteArrayParameter(
						(param != null) ? ProtocolElement.this.stringToBytes(param) : null));
			  	}

		    	void addParam(ProtocolElement param)
					throws SerializationException
				{
		    			addParam(new ProtocolElementParameter(param));
	    		}

		    	void addParam(byte[] param)
				{
				    	addParam(new ByteArrayParameter(param));
		    	}

			    void addParam(int[] param)
				{
	        	byte[] bytes = null;
	        	int count = 0;			        		
	
		        	// For null, count 0 and no bytes are written; the length 0 tells deserialize
		        	// to skip the field.
		        	if (param != null)
					{
						count = param.length;
			            // Each int is encoded into 4 bytes ahead of time, so serialize only has to
			            // copy bytes.
			            bytes = new byte[count * 4];

		    		    for (int iInt = 0, iByte = 0; iInt < param.length; iInt++, iByte+=4)
						{
			        		Endian.toSwappedArray(param[iInt], bytes, iByte);
				         }
			        	}
			        	addParam(new PrimitiveArrayParameter(bytes, count));
		    	}

		    	void addParam(boolean[] param)
				  {
			        byte[] bytes = null;	
			        int count = 0;
			
		    		if (param != null)
					{
			            count = param.length;
			            bytes = new byte[count * 4];
			
			            for (int iBool = 0, iByte = 0; iBool < param.length; iBool++, iByte+=4)
						  {
			              // Each boolean takes 4 bytes holding 1 or 0.
			              Endian.toSwappedArray(
				            (param[iBool] ? QBE_TRUE : QBE_FALSE), bytes, iByte);
						  }
			        }
			        
			
			        addParam(new PrimitiveArrayParameter(bytes, count));
			    }

		    	void addParam(String[] param)
				{
						byte[][] byteArray = null;
						
		    		if (param != null)
					{
		        			byteArray = new byte[param.length][];
			
		        			for (int i = 0; i < param.length; i++)
						   {
		            	// Every element must be non-null because each is turned into a
		            	// zero-terminated byte array.
		            	byteArray[i] = ProtocolElement.this.stringToBytes(param[i]);
						   }
					}

		    		// byteArray is typed byte[][], so even a null value goes to the byte[][]
		    		// overload, as intended.
		    		addParam(byteArray);
			   	}

		    	void addParam(byte[][] param)
				{
						addParam(new ByteArrayArrayParameter(param));
		    	}

		    	void addParam(ProtocolElement[] param)
					throws SerializationException
				{
						addParam(new ProtocolElementArrayParameter(param));
		    	}

		    	void serialize(byte[] destArray, int destOffset)
					throws SerializationException
				{
				    	// The variable area starts right after this serializer's fixed area.
				    	// Example: destOffset 0 with 20 fixed bytes puts variable data at 20.
				    	serialize(destArray, destOffset, (destOffset + numFixedBytes));
		    	}

		    	void serialize(byte[] destArray, int destOffset, int destVarOffset)
					throws SerializationException
				{
			    		try
					{
				        	int curFixedOffset = destOffset;
				        	int curVarOffset = destVarOffset;

				        	// Both cursors move by the same sizes addParam summed, so the total
				        	// written equals numFixedBytes plus numVariableBytes.
				        	for (int i = 0; i < params.length; i++)
							{
				            	SerializableParameter param = params[i];
				 
						        param.serialize(destArray, curFixedOffset, curVarOffset);

				            	curFixedOffset += param.getNumFixedBytes();
				            	curVarOffset += param.getNumVariableBytes();
						}
			    	}
				catch (Exception e)
				{
			    	if (e instanceof SerializationException)
					{
								throw (SerializationException) e;
			    	}

				    // Other failures, such as index errors from a destination array that is too
				    // small, are wrapped in a SerializationException.
				    throw new SerializationException(this, e.getMessage());
				}
	    	}
  	}

}
