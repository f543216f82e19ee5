package src;

import java.util.Random;
import java.util.Vector;

import javax.microedition.m3g.Group;
import javax.microedition.m3g.Node;

/**
 * Fruit that moves on the board grid. Positions are world units where one cell is 500 units, so
 * posX / 500 is the column and posX % 500 == 0 marks a cell center.
 */
public final class FruitSprite extends Group
{
	private int posX;
	private int posY;
	private int posZ;

	/**
	 * Headings are 1 up (negative y), 2 right, 3 down and 4 left, matching the movement switch in
	 * update.
	 */
	int heading = 3;
	private int nextHeading = heading;

	private static int maxIndex = GameData.layouts[0][0].length - 1;
	static int scale = 20;
	/**
	 * Cell centers are only reached again when scale divides 500. With scale 20 a sprite moves 25
	 * units per tick, so a cell takes 20 ticks.
	 */
	static int step = 500 / scale;
	
	private final static int animSequence = 800; //the animation time runs up to twice this value
	private int animTime = animSequence;
	/**
	 * At scale 20 this is 80, so advanceAnimation cycles through the 0..1600 range in 20 ticks.
	 */
	private static int animStep = 1600 / scale;
	private static Random random = Fony3DFruities.random;
	private int waitTicks = 0;
	private boolean waiting = false;
	
	//variables for drop animation
	int state = 0; //0 = moving, 1 = falling, 2 = bouncing, 3 = reappearing
	private int stateTick = 0;
	/**
	 * Phase lengths come from the first time limit T: falling lasts 7T/12 ticks, blinking 4T/12
	 * and bouncing T/12. For example, T = 120 gives 70, 40 and 10.
	 */
	private int animStep1 = Player.TIME_LIMITS[0];
	private int animStep2 = animStep1 * 7 / 12;
	private int animStep3 = (animStep1 << 2) / 12;
	private int animStep4 = animStep1 / 12;
	private int velocity = 0;
	private boolean visible = true;

	/**
	 * 1000 units is two cells.
	 */
	static int nearDist = 1000;
	static int playerX;
	static int playerY;

	/**
	 * maxIndex is static, so levelSize here sets the board bound for every sprite, not just this
	 * one.
	 */
	public FruitSprite(Node fruit, int posX , int posY, int levelSize)
	{
		//called once when a new fruit is created
		this.maxIndex = levelSize - 1;
		// setScale is static: every call resets step and animStep for all sprites.
		this.setScale(20);
		
		//add a copy of the fruit object into this group
		this.addChild((Node) fruit.duplicate());

		// posX and posY are grid coordinates; setPosition takes world units.
		setPosition(posX * 500, posY * 500);
	}
	
	public static void setScale(int _scale)
	{
		scale = _scale;
		step = 500 / scale;
		animStep = 1600 / scale;
		// Runs after step and animStep are updated, so it sees the new values.
		BoardLogic.alignGhosts();
	}
	
	public final void setPosition(int posX, int posY)
	{
		//set the position directly
		//this is used just for repositioning the sprite
		
		this.posX = posX;
		this.posY = posY;

		this.setTranslation(this.posX, this.posY, 0);
	}

	public final int[] getPosition()
	{
		int[] temp = new int[2];
		temp[0] = posX;
		temp[1] = posY;

		return temp;
	}

	/**
	 * Returns the point one step ahead along nextHeading. A heading outside 1..4 leaves both
	 * entries 0.
	 */
	public final int[] getTargetPosition()
	{
		int[] temp = new int[2];

		if (waiting) //we are waiting, so we dont want to go anywhere - we'll return our current position
		{
			temp[0] = posX;
			temp[1] = posY;
			return temp;
		}

		switch (this.nextHeading)
		{
			case 1:
				temp[0] = posX;
				temp[1] = posY - FruitSprite.step;
				break;
			case 2:
				temp[0] = posX + FruitSprite.step;
				temp[1] = posY;
				break;
			case 3:
				temp[0] = posX;
				temp[1] = posY + FruitSprite.step;
				break;
			case 4:
				temp[0] = posX - FruitSprite.step;
				temp[1] = posY;
				break;
		}

		return temp;
	}

	public final void update()
	{
		//called once per game cycle
		//moves the sprite along the grid or plays the drop animation
		//when the sprite sits on a grid point outside the board, it is moved to the nearest cell
		switch (this.state)
		{
			case 0: //moving around the level
				
				// A nextHeading written by chooseNewDirection between ticks takes effect here. It
				// is set back to heading at the end of the tick.
				this.heading = this.nextHeading;
				
				if (this.waitTicks == 0) //we are not waiting
				{
					//if we are on a grid point
					if (this.posX % 500 == 0 && this.posY % 500 == 0)
					{
						int nextCell = 0;
						try
						{
							// The board is indexed [y][x]. An index off the board throws, and the
							// catch snaps the sprite to the nearest cell.
							if ((nextCell = Board.board[this.posY / 500][this.posX / 500]) == 0) //empty cell, lets move to the nearest cell
							{
								int[] nearestCellCoords = Board.findNearestCell(this.posX / 500, this.posY / 500, true);
								this.setPosition(nearestCellCoords[0] * 500, nearestCellCoords[1] * 500);

								nextCell = Board.board[nearestCellCoords[1]][nearestCellCoords[0]];
							}
						}
						catch (Exception e) //we are outside the board, lets move to the nearest grid point
						{
							int[] nearestCellCoords = Board.findNearestCell(this.posX / 500, this.posY / 500, true);
							this.setPosition(nearestCellCoords[0] * 500, nearestCellCoords[1] * 500);

							nextCell = Board.board[nearestCellCoords[1]][nearestCellCoords[0]];
						}

						if (nextCell == 6 && !this.waiting) //we are in the water cell - we need to pause once
						{
							this.pauseFor(3*scale);
						}
						else
						{

							Vector openDirections;
							openDirections = getOpenDirections();
							int openDirCount = openDirections.size();

							// The near-miss area is a square of half-width nearDist around the
							// player, not a circle.
							boolean playerNearMiss = ((Math.abs(FruitSprite.playerX - this.posX) <= FruitSprite.nearDist) && (Math.abs(FruitSprite.playerY - this.posY) <= (FruitSprite.nearDist)));

							if (openDirCount != 0)
							{
								if (openDirCount == 1) //we have just one possible way
								{
									setHeading(((Integer) openDirections.elementAt(0)).intValue());
								
								}
								else
								{
									// Arrow cells hold 30 plus a direction. For example, 32 forces
									// a right turn when right is open.
									if ((nextCell / 10 == 3) && (openDirections.contains(new Integer(nextCell % 10)))) //we are inside an arrow cell and we can go where it points us
									{
										setHeading(nextCell % 10);
									
									}
									else //we have more then one options and we arent forced to choose just one
									{
										boolean dirChosen = false;
										
										if (!playerNearMiss || Player.hidden)
											dirChosen = false; //no reaction to the player if he is far away or hidden
										else
										{
											// getFleeDirections returns directions pointing toward
											// the player. This branch uses them as they are, so
											// the fruit approaches.
											if (BoardLogic.indicatorType != 1 && BoardLogic.indicatorType != 2 && Player.timer == 0)
											{
												//check whether we can go along one of the 2 main axes towards the player
												int[] fleeDirs = getFleeDirections();
												if (openDirections.contains(new Integer(fleeDirs[0])))
												{
													setHeading(fleeDirs[0]);
													dirChosen = true;
												}
												else if (openDirections.contains(new Integer(fleeDirs[1])))
												{
													setHeading(fleeDirs[1]);
													dirChosen = true;
												}
											}
											else
											{
												//check whether we can go along one of the 2 main axes away from the player
												int[] fleeDirs;
												fleeDirs = getFleeDirections();
												// Adding 2 and wrapping reverses each direction, so
												// the fruit moves away from the player.
												fleeDirs[0] = wrapDirection(fleeDirs[0] + 2);
												fleeDirs[1] = wrapDirection(fleeDirs[1] + 2);
												if (openDirections.contains(new Integer(fleeDirs[0])))
												{
													setHeading(fleeDirs[0]);
													dirChosen = true;
												}
												else if (openDirections.contains(new Integer(fleeDirs[1])))
												{
													setHeading(fleeDirs[1]);
													dirChosen = true;
												}
											}
									   }

										if (!dirChosen)
										{
											//pick a random open direction, but dont turn around
											openDirections.removeElement(new Integer(wrapDirection(this.heading + 2)));

											int choosenDirPos = FruitSprite.random.nextInt(openDirections.size());
											setHeading(((Integer) openDirections.elementAt(choosenDirPos)).intValue());
										}

									}
								}
								
							}
							
							this.waiting = false;
						}
					}
					
					
					// waiting may have been set by pauseFor on this same tick, so the sprite does
					// not move on the tick a pause begins.
					if (!this.waiting)
					{
						switch(heading)
						{
							case 1: this.posY -= FruitSprite.step; break;
							case 2: this.posX += FruitSprite.step; break;
							case 3: this.posY += FruitSprite.step; break;
							case 4: this.posX -= FruitSprite.step; break;
						}
						
						this.setTranslation(this.posX, this.posY, this.posZ);
					}
					
					this.advanceAnimation();
				}
				else //we are waiting
				{
					this.waitTicks--;
					if (this.posX % 500 == 0 && this.posY % 500 == 0) //if we are in the center of the cell
					{
						if
						(
							Board.board[this.posY / 500][this.posX / 500] == 6
							|| this.waitTicks > 0
						)
						{
							//we keep waiting untill we come out of the water
						}
						else
						{
							this.waitTicks = 0;
							this.waiting = false; //at the next cycle we will be moving again
						}
					}
					else
					{
						//we decide if we should really remain waiting or if the waitTicks are already over
						if (this.waitTicks > 0)
						{
							//keep waiting
						}
						else
						{
							this.waitTicks = 0;
							this.waiting = false; //at the next cycle we will be moving again

						}
					}
				}

				this.nextHeading = heading;
				
				break;
			case 1: //falling
				
				stateTick++;

				// Velocity grows by 10 per tick. From startDrop's -90 posZ first changes by -80,
				// -70 and so on, then turns. While screenState is 5 the fall never ends.
				velocity += 10;
				posZ += velocity;
			
				if (stateTick >= animStep2 && BoardLogic.screenState != 5)
				{
					state = 2;
					stateTick = 0;
					
					velocity = 0;
					posZ = 0;
					
					// Pre-offsets posZ by -5 * n(n-1)/2 so the bounce arc starts below 0. With n =
					// 10 it starts at -225 and the bounce ends near +50, before posZ is reset to
					// 0.
					for (int i = 0; i < animStep4; i++)
						posZ -= i * 5;
				}

				this.setTranslation(this.posX, this.posY, this.posZ);
				
				break;
				
			case 2: //bouncing
				
				stateTick++;
				
				velocity += 5;
				posZ += velocity;
				
				if (stateTick >= animStep4)
				{
					state = 3;
					stateTick = 0;
					
					velocity = 0;
					posZ = 0;
				}
				
				this.setTranslation(this.posX, this.posY, this.posZ);
				
				break;
				
			case 3: //reappearing
				
				stateTick++;
				
				// Visibility toggles every 10 ticks. The end of the phase forces it back on, so
				// the sprite never stays hidden.
				if (stateTick % 10 == 0) //blinking
				{
					visible = !visible;
					this.setRenderingEnable(visible);
				}
				
				if (stateTick >= animStep3)
				{
					state = 0;
					stateTick = 0;
					
					velocity = 0;
					posZ = 0;

					visible = true;
					this.setRenderingEnable(visible);
				}
				
				this.advanceAnimation();
				this.setTranslation(this.posX, this.posY, this.posZ);
				
				break;
		}

	}

	public final void pauseFor(int ticks)
	{
		this.waitTicks = ticks;
		this.waiting = true;
	}

	private int[] getFleeDirections() //from 2 most important axis sorted by importance, taking only in account the relative distance from player
	{
		int deltaX = this.posX - FruitSprite.playerX;
		int deltaY = this.posY - FruitSprite.playerY;

		int[] fleeDirs = new int[2];

		if (Math.abs(deltaX) >= Math.abs(deltaY))
		{
			if (deltaX > 0)
				fleeDirs[0] = 4;
			else
				fleeDirs[0] = 2;

			if (deltaY > 0)
				fleeDirs[1] = 1;
			else
				fleeDirs[1] = 3;
		}
		else
		{
			if (deltaY > 0)
				fleeDirs[0] = 1;
			else
				fleeDirs[0] = 3;

			if (deltaX > 0)
				fleeDirs[1] = 4;
			else
				fleeDirs[1] = 2;
		}

		return fleeDirs;
	}

	public final void advanceAnimation()
	{
		// After reaching 1600 the time restarts at animStep, not at 0.
		this.animTime = (animTime < animSequence * 2) ? animTime + animStep : animStep;
		this.animate(this.animTime);
	}

	public final void startDrop()
	{
		this.stateTick = 0;
		this.state = 1;
		
		this.velocity = -90;
	}
	
	/**
	 * Reuses the falling state with a positive start velocity instead of startDrop's -90.
	 */
	public final void startHop()
	{
		this.stateTick = 0;
		this.state = 1;
		
		this.velocity = 20;
	}
	
	/**
	 * At a cell center only nextHeading is written, and it is applied on the next update. Between
	 * centers setHeading turns at once, and forceRandom reverses instead of picking randomly.
	 */
	public final void chooseNewDirection(boolean forceRandom)
	{
		if (this.posX % 500 == 0 && this.posY % 500 == 0)
		{
			int openDirCount;
			Vector openDirections;
			openDirections = getOpenDirections();
			openDirCount = openDirections.size();

			if (openDirCount != 0)
			{
				if (openDirCount == 1) //we have just one possible way
				{
					this.nextHeading = ((Integer) openDirections.elementAt(0)).intValue();
				}
				else //we have more then one options and we arent forced to choose just one
				{
					if (forceRandom)
						this.nextHeading = ((Integer) openDirections.elementAt(FruitSprite.random.nextInt(openDirections.size()))).intValue();
					else
					{
						//turn away from player

						//get 2 most distant directions and check whether we can go in any of them
						int[] fleeDirs;
						fleeDirs = getFleeDirections();
						fleeDirs[0] = wrapDirection(fleeDirs[0] + 2);
						fleeDirs[1] = wrapDirection(fleeDirs[1] + 2);
						if (openDirections.contains(new Integer(fleeDirs[0])))
							this.nextHeading = fleeDirs[0];
						else
						{
							if (openDirections.contains(new Integer(fleeDirs[1])))
								this.nextHeading = fleeDirs[1];
							else
								this.nextHeading = ((Integer) openDirections.elementAt(FruitSprite.random.nextInt(openDirections.size()))).intValue();
						}

					}
				}
			}
		}
		else
		{
			if (forceRandom)
			{
				int wantedHeading = wrapDirection(this.nextHeading + 2);
				this.setHeading(wantedHeading);
			}
			else
			{
				//turn away from player
				Vector openDirections;
				openDirections = getOpenDirections();

				//get 2 most important axis (l / r / u / d) and check whether we can go in any direction along one of those axis
				int[] fleeDirs;
				fleeDirs = getFleeDirections();
				fleeDirs[0] = wrapDirection(fleeDirs[0] + 2);
				fleeDirs[1] = wrapDirection(fleeDirs[1] + 2);
				if (openDirections.contains(new Integer(fleeDirs[0])))
					this.setHeading(fleeDirs[0]);
				else
				{
					if (openDirections.contains(new Integer(fleeDirs[1])))
						this.setHeading(fleeDirs[1]);
				}
			}
		}
	}

	public final void setHeading(int heading)
	{
		this.heading = heading;

		this.nextHeading = this.heading;
		// Headings of 10 or more are divided by 10, so 30 acts as 3. The angle is (h - 1) * 90, so
		// up is 0 and right is 90.
		this.setOrientation(Utils.normalizeDegrees((((this.heading >= 10) ? this.heading / 10 : this.heading) - 1) * 90, false), 0.0f, 0.0f, 1.0f);
	}

	private static int wrapDirection(int direction)
	{
		//used for turning direction by 180 degrees
		int newDirection = direction;
		// Maps 5 and 6 to 1 and 2, and 0 and -1 to 4 and 3. Nonzero multiples of 10 pass through
		// unchanged.
		if (newDirection <= 0 && (newDirection % 10 != 0 || newDirection == 0)) //add 4 to the direction, like 0 would be 4, and -1 would be 3
			newDirection += 4;

		if (newDirection > 4 && (newDirection % 10 != 0 || newDirection == 0))
			newDirection -= 4;

		return newDirection;
	}

	/**
	 * Neighbours are only tested inside 0..maxIndex. canMoveTo also receives the direction of
	 * travel.
	 */
	private Vector getOpenDirections()
	{
		//searches the board for neighbouring cells
		//does not check for corectness of position

		int posX = this.posX / 500;
		int posY = this.posY / 500;

		Vector v = new Vector();

		if (posY > 0)
			if (Board.canMoveTo(posX, posY - 1, 1, false)) //we can move up
				v.addElement(new Integer(1));

		if (posX < FruitSprite.maxIndex)
			if (Board.canMoveTo(posX + 1, posY, 2, false)) //we can move right
				v.addElement(new Integer(2));

		if (posY < FruitSprite.maxIndex)
			if (Board.canMoveTo(posX, posY + 1, 3, false)) //we can move down
				v.addElement(new Integer(3));

		if (posX > 0)
			if (Board.canMoveTo(posX - 1, posY, 4, false)) //we can move left
				v.addElement(new Integer(4));

		return v;
	}

}
